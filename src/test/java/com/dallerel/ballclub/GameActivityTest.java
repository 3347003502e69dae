/*
 * Runs GameActivity under Robolectric and checks what it passes on. Network changes and the
 * display cutout width must show up as lines in the list returned by game(). Quitting, contact,
 * web pages and store links are checked through the activity's finishing flag, the shadow process
 * and the intents it starts. Each test launches its own activity, and started intents are read
 * back in the order they were started.
 */
package com.dallerel.ballclub;

import static com.dallerel.ballclub.Game.game;
import static com.dallerel.ballclub.Game.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0, set as the
     * active network before each callback so the activity reads that type.
     */
    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkStateReachesTheGameOnceWhileRegistered() {
        // setup() takes the activity through create, start and resume, so its network callback is
        // already registered when the lookup below runs.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Matches by class-name prefix so inner or anonymous callback classes of
        // NetWorkMonitorManager count; get() throws and fails the test if none was registered.
        ConnectivityManager.NetworkCallback monitor = connectivity.getNetworkCallbacks().stream()
                .filter(callback -> callback.getClass().getName().startsWith(NetWorkMonitorManager.class.getName()))
                .findFirst().get();
        Network network = ShadowNetwork.newInstance(1);

        // Trace: Wi-Fi available gives 1, mobile gives 2, the repeated mobile event adds nothing,
        // the loss gives 0, and the mobile event after pause adds nothing, so exactly those three
        // lines must appear, in that order.
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
        monitor.onAvailable(network);
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        monitor.onAvailable(network);
        monitor.onAvailable(network);
        connectivity.setActiveNetworkInfo(null);
        monitor.onLost(network);
        // After pause the monitor must no longer forward events, which the final mobile event
        // checks.
        controller.pause();
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        monitor.onAvailable(network);

        assertEquals(Arrays.asList("APINetworkStateJNI(1)", "APINetworkStateJNI(2)", "APINetworkStateJNI(0)"),
                game().stream().filter(line -> line.startsWith("APINetworkStateJNI")).collect(Collectors.toList()));
    }

    @Test
    public void notchWidthReachesTheGame() {
        GameActivity activity = launch();
        // Insets.of takes left, top, right, bottom, so the cutout has a safe inset of 90 on the
        // right edge only, which the game must receive as its notch width.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 0, 90, 0), null, null, null, null);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertTrue(game().contains("APISetNotchWidthJNI(90)"));
    }

    @Test
    public void quitGameFinishesAndEndsTheProcess() {
        GameActivity activity = launch();
        activity.quitGame();
        assertTrue(activity.isFinishing());
        // ShadowProcess records killProcess calls, so this passes only if the activity killed its
        // own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void contactUsWritesToSupportWithTheDevice() {
        GameActivity activity = launch();
        activity.contactus();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        // The subject must end with version name, model, OS release and device in parentheses,
        // using the same 1.0 version checked at the end.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(1.0," + Build.MODEL + ",Android OS "
                + Build.VERSION.RELEASE + "," + Build.DEVICE + ")"));
    }

    @Test
    public void pagesAndStoreOpenTheirAddresses() {
        GameActivity activity = launch();
        Runnable[] pages = {activity::goToFbPage, activity::goToPrivacy, activity::goToAgreement};
        String[] addresses = {"https://social.example/pool-game", "https://legal.example/privacy", "https://legal.example/terms"};
        // getNextStartedActivity removes intents in start order, so each pass reads the intent
        // started by the matching page call.
        for (int page = 0; page < pages.length; page++) {
            pages[page].run();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(addresses[page], view.getDataString());
        }

        activity.goStoreComment();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=eight.ball.blitzpro.pool.billiards.free.android", store.getDataString());
        // The store intent is pinned to the store app's package and must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals("com.android.vending", store.getPackage());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals("https://play.google.com/store/apps/details?id=eight.ball.blitz.pool.billiards.free.android", activity.getAppStoreUrl());
        assertEquals("GooglePlayLt", activity.getChannel());
        assertEquals("1.0", activity.getVersionName(activity));
    }
}
