/*
 * Writes the IAB TCF keys that a consent platform stores into the default shared preferences, then
 * launches the app on them. It checks the consent state the ad wrapper reaches and how many times
 * the choice is applied. A choice is applied at launch only when gdprApplies is stored, and
 * showGDPR rereads the stored opt-ins on each call.
 */
package com.dallerel.ballclub;

import static com.dallerel.ballclub.Game.ads;
import static com.dallerel.ballclub.Game.launch;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Launches the app on what a consent platform stored, and answers the choice that reached the ad SDK. */
    private int launchOn(Integer gdprApplies, String specialFeaturesOptIns) {
        // Cleared first so that keys from an earlier call cannot leak in. commit writes
        // synchronously, so the launch reads the new values.
        SharedPreferences.Editor editor = stored.edit().clear();
        if (gdprApplies != null) {
            editor.putInt("IABTCF_gdprApplies", gdprApplies);
        }
        if (specialFeaturesOptIns != null) {
            editor.putString("IABTCF_SpecialFeaturesOptIns", specialFeaturesOptIns);
        }
        editor.commit();
        // Counts the applied choices before the launch, so that only this launch's choices are
        // compared.
        long applied = Game.log("xqge_culb").stream().filter(line -> line.startsWith("GDPR result: ")).count();
        MopubAndroid ads = ads(launch());
        assertEquals(applied + (gdprApplies == null ? 0 : 1),
                Game.log("xqge_culb").stream().filter(line -> line.startsWith("GDPR result: ")).count());
        return ads.m_nGDPRState;
    }

    @Test
    public void consentAtStartFollowsTheStoredChoiceOnce() {
        // In these cases the state is 1 only when the opt-ins string starts with 1, and 0
        // otherwise. It is -1 when gdprApplies is absent.
        assertEquals(1, launchOn(1, "10"));
        assertEquals(0, launchOn(1, "01"));
        assertEquals(0, launchOn(1, null));
        assertEquals(-1, launchOn(null, "1"));
    }

    @Test
    public void showGDPRAsksAgainAndAppliesTheStoredChoice() {
        launchOn(1, "0");
        // The launched activity, reached through GameActivity.getContext().
        GameActivity activity = (GameActivity) GameActivity.getContext();
        stored.edit().putString("IABTCF_SpecialFeaturesOptIns", "1").commit();
        // Each call reads the opt-ins stored at that moment.
        activity.showGDPR();
        assertEquals(1, ads(activity).m_nGDPRState);
        stored.edit().putString("IABTCF_SpecialFeaturesOptIns", "0").commit();
        activity.showGDPR();
        assertEquals(0, ads(activity).m_nGDPRState);
    }
}
