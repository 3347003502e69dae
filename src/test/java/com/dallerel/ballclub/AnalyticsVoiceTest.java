/*
 * Checks that Adjust queues the game's events, with revenue converted from cents to dollars, and
 * that Firebase keeps the game's events. It also checks how the Google ad id is asked for and
 * answered, and that voice reaches the game in frames only between opening and closing. Adjust and
 * Firebase are checked through what they stored locally, polled with await until it appears.
 */
package com.dallerel.ballclub;

import static com.dallerel.ballclub.Game.await;
import static com.dallerel.ballclub.Game.count;
import static com.dallerel.ballclub.Game.game;
import static com.dallerel.ballclub.Game.launch;
import static com.dallerel.ballclub.Game.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;

import com.adjust.sdk.ActivityPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsVoiceTest {
    /**
     * Finds a queued Adjust package with the given event token. A null revenue means the package
     * must carry none; otherwise both the revenue and the currency USD must match.
     */
    private static boolean queued(String eventToken, String revenue) {
        for (ActivityPackage queued : Game.adjustPackages()) {
            Map<String, String> parameters = queued.getParameters();
            if (eventToken.equals(parameters.get("event_token")) && (revenue == null
                    ? !parameters.containsKey("revenue") : revenue.equals(parameters.get("revenue")) && "USD".equals(parameters.get("currency")))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adjustTracksEventsAndRevenueInDollars() {
        GameActivity activity = launch();
        activity.adjustLogEvent("plain1");
        // Amounts are in cents: 199 is queued as revenue "1.99000", with five decimals.
        activity.adjustLogEvent2("money1", 199);
        activity.setGABusinessName("pack");
        // After setGABusinessName, the purchase event answers 1, and its 499 cents are queued as
        // "4.99000" under the token YOUR_ADJUST_EVENT_TOKEN.
        assertEquals(1, activity.setGABusiness(840, 10001, 499, 7));
        await("Adjust's event packages", () -> queued("plain1", null) && queued("money1", "1.99000") && queued("YOUR_ADJUST_EVENT_TOKEN", "4.99000"));
    }

    @Test
    public void gameEventsAreKeptByFirebase() {
        GameActivity activity = launch();
        activity.setGameLogEvent("my_event");
        // The second argument is kept as the event's "value" parameter, which firebaseKept
        // compares.
        activity.setGameLogEvent2("my_event2", "42");
        await("Firebase's events", () -> Game.firebaseKept("my_event", null) && Game.firebaseKept("my_event2", "42"));
    }

    @Test
    public void googleAdIdIsAskedForAndAnsweredLater() {
        GameActivity activity = launch();
        // Before the id is asked for, the getter returns the initial marker "GpsAdIdInit".
        assertEquals("GpsAdIdInit", activity.getAdjustGpsAdId());
        activity.getAdjustGoogleAdId();
        await("the Google ad id", () -> log("xqge_culb").contains("onGoogleAdIdRead"));
        // Without Google Play services there is no Google ad id, and Adjust's own id comes from its server.
        assertNull(activity.getAdjustGpsAdId());
        assertNull(activity.getAdjustAdId());
    }

    @Test
    public void voiceIsRecordedInFramesUntilClosed() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // Without the permission the check fails and asks for it with request code 1; once the
        // permission is granted, the check passes.
        assertFalse(activity.checkAudioPremission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(activity.checkAudioPremission());

        // A microphone's pace: 16 bytes a millisecond at 8 kHz, mono, 16 bits.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // A read of n bytes blocks for n/16 ms, so 3200 bytes take 200 ms, and frames
                    // arrive over time instead of all at once.
                    Thread.sleep(sizeInBytes / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        assertTrue(activity.toOpenAudio());
        // A second open while recording answers false.
        assertFalse(activity.toOpenAudio());
        await("two frames", () -> count("game", "APIInputAudioJNI(4800)") >= 2);
        // Kept so that reopening can be shown to make a new AudioRecord instead of reusing this
        // one.
        AudioRecord first = AudioRecordThread.m_audioRecord;
        activity.toCloseAudio();
        await("the recording's end", () -> count("myaudio", "thread stop") == 1);
        // The frames counted so far; the next await needs at least one more, from the new
        // recording.
        long frames = count("game", "APIInputAudioJNI(4800)");

        assertTrue(activity.toOpenAudio());
        await("a frame of the new recording", () -> count("game", "APIInputAudioJNI(4800)") > frames);
        assertNotSame(first, AudioRecordThread.m_audioRecord);
        // Pausing the activity also ends the recording, giving the second thread stop.
        controller.pause();
        await("the recording's end on pause", () -> count("myaudio", "thread stop") == 2);
        // Every frame sent to the game had the same size, 4800.
        assertTrue(game().stream().allMatch(line -> !line.startsWith("APIInputAudioJNI") || line.equals("APIInputAudioJNI(4800)")));
    }
}
