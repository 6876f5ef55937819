package com.pelsavio.drtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelsavio.drtube.activity.LandingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The app starts at its launcher and goes on to the screen after it. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest extends DeviceHost {

    @Test
    public void launcherGoesOnToEntryScreen() throws Exception {
        // Robolectric created the manifest's Application before the activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);

        LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // The splash waits 500 ms in an AsyncTask, then starts the entry screen.
        ShadowActivity.IntentForResult next = null;
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadow.getNextStartedActivityForResult();
        }
        assertNotNull("no activity started after the landing page", next);
        Intent intent = next.intent;
        assertEquals("com.pelsavio.drtube.activity.YoutubeEntryActivity", intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
    }
}
