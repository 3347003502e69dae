package com.dallerel.xqgelib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * The Java side of the game's engine library: the base activity of the game.
 */
public class XQGEActivity extends Activity {
    private static final String TAG = "xqge";

    /** The running activity, set in onCreate. */
    public static XQGEActivity m_myActivity = null;

    private boolean m_bNDKInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_myActivity = this;
        // The notch width reaches the game when the window's insets arrive.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
            int nWidth = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    nWidth = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                }
            }
            setNotchWidth(nWidth);
            return view.onApplyWindowInsets(insets);
        });
        // The game library is loaded with GameActivity's class; from here on the native side is up.
        m_bNDKInit = true;
    }

    public boolean getNDKIsInit() {
        return m_bNDKInit;
    }

    public void setNotchWidth(int nWidth) {
    }

    public void LOGI(String sMessage) {
        Log.i(TAG, sMessage);
    }

    /**
     * Shows a toast on the UI thread: 0 short, 1 long.
     */
    public void toast(String sText, int nDuration) {
        runOnUiThread(() -> Toast.makeText(this, sText, nDuration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    /**
     * Full screen, with the status and navigation bars hidden until the player swipes.
     */
    public void SetHideOSBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void terminateProcess() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void openUrl(String sUrl) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl)));
    }

    public void sendEmail(String sTo, String sSubject, String sBody) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + sTo));
        intent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
        intent.putExtra(Intent.EXTRA_TEXT, sBody);
        startActivity(intent);
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersion", e);
            return "";
        }
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        return Build.DEVICE;
    }
}
