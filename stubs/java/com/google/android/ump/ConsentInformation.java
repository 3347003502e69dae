package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Stand-in for the User Messaging Platform's consent information, which no registry serves. The
 * consent service isn't rebuilt: the status is kept in the app's default SharedPreferences, beside
 * the TCF keys that a consent platform stores there, and an update succeeds at once.
 */
public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String KEY_STATUS = "ump_consent_status";
    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Consent is required where the stored IABTCF_gdprApplies is 1 and not yet obtained; obtained
     * consent stays obtained, and everyone else needs none.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        if (getConsentStatus() != ConsentStatus.OBTAINED) {
            boolean gdprApplies = preferences.getInt("IABTCF_gdprApplies", 0) == 1;
            setConsentStatus(gdprApplies ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    void setConsentStatus(int status) {
        preferences.edit().putInt(KEY_STATUS, status).apply();
    }

    public int getConsentStatus() {
        return preferences.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    public boolean isConsentFormAvailable() {
        int status = getConsentStatus();
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public void reset() {
        preferences.edit().remove(KEY_STATUS).apply();
    }
}
