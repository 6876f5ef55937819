package com.pelsavio.drtube;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelsavio.drtube.youtube.YouTubeSingleton;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import standin.YouTubeServer;

/**
 * Plays the device's part around the app, for the start command and the tests: the stand-in
 * servers and the settings that point at them, the Google account on the device, and Android's
 * activity stack (it starts each screen the app opens and resumes the one below when one finishes).
 * Tests extend it; after each one it clears what the app keeps in static fields across tests in one
 * JVM but a device would lose with the process.
 */
public abstract class DeviceHost {
    public static final String ACCOUNT = "kid.parent@example.com";
    private static YouTubeServer server;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
    /** Intents for other apps (browser, dialer, mail, store), in the order the app sent them. */
    public final List<Intent> otherApps = new ArrayList<>();

    @After
    public void endProcess() throws Exception {
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        YouTubeSingleton.setAccount("");
    }

    /** Starts a fresh YouTube stand-in, points the app at it and puts the Google account on the device. */
    public static YouTubeServer startServers() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = YouTubeServer.start(0);
        System.setProperty("drtube.youtube.rootUrl", server.getBaseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(ACCOUNT, "com.google"));
        return server;
    }

    /** Starts a screen as the launcher or another app would. */
    public Activity launch(Class<? extends Activity> cls, Intent intent) {
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        return top();
    }

    public Activity top() {
        return stack.peek().get();
    }

    /** Runs the main looper and the app's background work until the check holds (at most 20 s). */
    public boolean waitFor(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The clock moves on too, so timed work (Picasso's batches of images) arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            if (check.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the app settle for a moment: runs what it posted and what its background tasks finish. */
    public void settle() throws Exception {
        final long end = System.currentTimeMillis() + 1500;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        Activity top = top();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        if (next != null) {
            String cls = next.getComponent() == null ? null : next.getComponent().getClassName();
            if (cls == null || !cls.startsWith("com.pelsavio.drtube.")) {
                otherApps.add(next);
                return;
            }
            stack.peek().pause();
            requests.push(request);
            stack.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), next).setup());
        } else if (top.isFinishing() && stack.size() > 1) {
            ShadowActivity finished = shadowOf(top);
            stack.pop().pause().stop().destroy();
            ShadowActivity.IntentForResult started = requests.pop();
            if (started != null && started.requestCode >= 0) {
                shadowOf(top()).receiveResult(started.intent, finished.getResultCode(), finished.getResultIntent());
            }
            stack.peek().resume();
        }
    }
}
