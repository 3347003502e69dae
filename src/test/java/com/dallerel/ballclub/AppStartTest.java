/*
 * Launches the app as Android does and walks GameActivity through pause, resume, stop and destroy.
 * It checks that the billing lifecycle follows the activity from create to destroy. The
 * application class is checked first, since Robolectric creates it before any test code runs.
 */
package com.dallerel.ballclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app launched as Android launches it: MyApplication, then GameActivity created, started and
 * resumed. Run with -Drobolectric.logging=stdout to see the log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchesPausesResumesAndDestroys() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(Game.log("MyApplication").contains("onCreate: "));

        // Granted here as launch() would grant it, because the test needs the controller itself
        // for the lifecycle steps.
        Game.install();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertTrue(Game.log("BillingLifecycle").contains("BillingClient ON_CREATE"));

        // The pause and resume before the final pause exercise a return to the game before it is
        // left for good.
        controller.pause().resume().pause().stop().destroy();
        assertEquals(Stage.DESTROYED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertTrue(Game.log("BillingLifecycle").contains("ON_DESTROY"));
    }
}
