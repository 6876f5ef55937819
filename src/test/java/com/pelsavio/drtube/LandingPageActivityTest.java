package com.pelsavio.drtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelsavio.drtube.activity.LandingPageActivity;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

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

        // The app starts again on a device with 16 GB free: the image cache stays within the heap.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 24L << 30;
        memory.availMem = 16L << 30;
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        endProcess();
        app.onCreate();
        Field cache = Picasso.class.getDeclaredField("cache");
        cache.setAccessible(true);
        assertTrue(((LruCache) cache.get(Picasso.get())).maxSize() < Runtime.getRuntime().maxMemory());
    }
}
