/*
 * Checks Facebook login, logout and link sharing from GameActivity. Whether the Facebook app is
 * installed decides whether login goes ahead at all. With a current access token, the user id
 * reaches the game directly; without one, the SDK's login activity is started and its result
 * handled. Outcomes are read from the game's lines and from the events logged under xqge_culb.
 */
package com.dallerel.ballclub;

import static com.dallerel.ballclub.Game.await;
import static com.dallerel.ballclub.Game.game;
import static com.dallerel.ballclub.Game.launch;
import static com.dallerel.ballclub.Game.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private GameActivity activity;

    @Before
    public void launchApp() {
        activity = launch();
    }

    /**
     * Registers the Facebook app's package with Robolectric's package manager, where isInstallFB
     * then finds it.
     */
    private void installFacebook() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
    }

    private static AccessToken token(String userId) {
        // Only the user id varies between tokens; the remaining fields are left null.
        return new AccessToken("token", "YOUR_FACEBOOK_APP_ID", userId, null, null, null, null, null, null, null, null);
    }

    @Test
    public void loginWithoutTheFacebookAppOnlyAsksForIt() {
        assertFalse(activity.isInstallFB());
        // Without the app, login only shows a toast and starts nothing.
        activity.facebookLogin();
        assertEquals("Please install Facebook APP!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginWithATokenHandsOnTheUserAndAsksForTheProfile() {
        installFacebook();
        assertTrue(activity.isInstallFB());
        AccessToken.setCurrentAccessToken(token("12345"));
        // The current token's user id goes straight to the game. The profile request that follows
        // fails here, logged as facebook_getuserInfo_fail_2.
        activity.facebookLogin();
        assertTrue(game().contains("APIExternUserIdJNI(12345)"));
        await("the profile request's failure", () -> log("xqge_culb").contains("APIGameLogEvent  = facebook_getuserInfo_fail_2"));
    }

    @Test
    public void loginWithoutATokenStartsFacebooksLoginAndTakesItsResult() {
        installFacebook();
        AccessToken.setCurrentAccessToken(null);
        activity.facebookLogin();
        // One login flow: the hidden button's click, with the three read permissions, app only.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The request the SDK packed into the login intent, read back to check its permissions and
        // login behaviour.
        LoginClient.Request request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertTrue(request.getPermissions().containsAll(Arrays.asList("public_profile", "gaming_user_picture", "gaming_profile")));
        assertEquals(LoginBehavior.NATIVE_ONLY, request.getLoginBehavior());

        // Cancelling the login activity is logged as facebook_Cancle_login.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(log("xqge_culb").contains("APIGameLogEvent  = facebook_Cancle_login"));
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheGame() {
        AccessToken.setCurrentAccessToken(token("12345"));
        // Logout clears the current token, tells the game, and logs facebook_logo_logOut.
        activity.facebookLogout();
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(game().contains("APIExternUserLogoutJNI()"));
        assertTrue(log("xqge_culb").contains("APIGameLogEvent  = facebook_logo_logOut"));
    }

    @Test
    public void shareShowsTheLinkWithTheNameAsQuote() {
        assertTrue(activity.shareUrlToFacebook("Ann"));
        // The share intent carries the name as its quote and a link built on the deep-link page
        // with the app name.
        Intent share = shadowOf(activity).getNextStartedActivity();
        Bundle params = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("Ann", params.getString("quote"));
        assertTrue(params.getString("link").startsWith("http://links.example/deeplink.php?appname="));

        // Without the internet permission, sharing refuses and returns false.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        assertFalse(activity.shareUrlToFacebook("Ann"));
    }
}
