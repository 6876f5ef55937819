/*
 * Tests services and receivers: MainService passing a lock command on to BlockScreenService and
 * tracking battery level, the wake receiver, the token and messaging services reached through
 * manifest lookup, consent-gated analytics, and the crash manager's identifier. EventHelper's
 * static instance and the static battery percentage are reset by reflection before and after every
 * test, as a new process would have them. The field helper opens private fields for both the
 * resets and the checks.
 */
package com.pelsavio.drtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelsavio.drtube.activity.BlockScreenActivity;
import com.pelsavio.drtube.service.BatteryStatusReceiver;
import com.pelsavio.drtube.service.BlockScreenService;
import com.pelsavio.drtube.service.MDMFirebaseIDService;
import com.pelsavio.drtube.service.MDMFirebaseMessagingService;
import com.pelsavio.drtube.service.MainService;
import com.pelsavio.drtube.youtube.background.KeepWakeBroadcastReceiver;

import net.hockeyapp.android.CrashManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.List;

/** MainService, the wake receiver, push (the Firebase stand-ins), analytics and crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends DeviceHost {

    /**
     * Application used to send broadcasts, query the package manager and count registered
     * receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process: no analytics client and no battery reading yet. */
    @Before
    @After
    public void newProcess() throws Exception {
        // Clearing the static instance makes the next EventHelper.getInstanse build a new helper.
        field(EventHelper.class, "sInstanse").set(null, null);
        BatteryStatusReceiver.sBatteryPercentage = 0;
    }

    @Test
    public void mainServiceForwardsLockAndKeepsBatteryLevel() throws Exception {
        // Sticky, so a receiver registered after this call still gets it; 45 of 50 gives 90.
        app.sendStickyBroadcast(battery(45, 50));
        ParentalControlsTest.managementAppSends(MainService.ACTION_CHANGE_STATUS_LOCK, MainService.class);
        // The lock command reaches BlockScreenService as a started service with the lock action.
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(BlockScreenService.class.getName(), lock.getComponent().getClassName());
        assertEquals(BlockScreenService.ACTION_LOCK_SCREEN, lock.getAction());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, BatteryStatusReceiver.sBatteryPercentage);

        // 1 of 3 gives 33.
        app.sendBroadcast(battery(1, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(33, BatteryStatusReceiver.sBatteryPercentage);
        // A reading without a scale keeps the last level.
        app.sendBroadcast(battery(20, 100).putExtra(BatteryManager.EXTRA_SCALE, -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(33, BatteryStatusReceiver.sBatteryPercentage);

        // Stopped, the service leaves neither its receiver nor its repeating check behind.
        ServiceController<MainService> main = Robolectric.buildService(MainService.class).create();
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        main.destroy();
        assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
        // Reads the private handler and runnable by reflection; no pending run of the checker may
        // remain after destroy.
        assertFalse(((Handler) field(MainService.class, "mStatusCheckerHanlder").get(main.get()))
                .hasCallbacks((Runnable) field(MainService.class, "mStatusChecker").get(main.get())));
    }

    /**
     * Builds a battery-changed intent with the present flag and the given level and scale.
     */
    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale);
    }

    @Test
    public void keepWakeReceiverWakesTheScreenBriefly() throws Exception {
        ComponentName receiver = new ComponentName(app, KeepWakeBroadcastReceiver.class);
        // The package manager must know the receiver by its class name, which shows the manifest
        // declares it.
        assertEquals(receiver.getClassName(), app.getPackageManager().getReceiverInfo(receiver, 0).name);
        new KeepWakeBroadcastReceiver().onReceive(app, new Intent().setComponent(receiver));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("ScreenLock tag from AlarmListener", shadowOf(lock).getTag());
        // The lock was taken exactly once and is no longer held after onReceive returns.
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
    }

    @Test
    public void tokenRefreshStoresToken() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(MDMFirebaseIDService.class, declared(refresh, MDMFirebaseIDService.class))
                .create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), SharedPrefHelper.getToken());
        assertFalse(SharedPrefHelper.getToken().isEmpty());
    }

    @Test
    public void dataMessageReachesMessagingService() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("command", "lock");
        // Its handling is a debug log only, which this release build (is_debug_build false) drops:
        // the message must reach the service and be taken without failing, data or none.
        Robolectric.buildService(MDMFirebaseMessagingService.class,
                declared(message, MDMFirebaseMessagingService.class)).create().startCommand(0, 1);
        // The second message carries no data and is built without the manifest lookup.
        Robolectric.buildService(MDMFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 2);
    }

    /** The manifest routes the action to the service, as Firebase finds it on a device. */
    private Intent declared(Intent intent, Class<?> service) {
        List<ResolveInfo> found = app.getPackageManager()
                .queryIntentServices(new Intent(intent).setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        assertEquals(service.getName(), found.get(0).serviceInfo.name);
        return intent.setClassName(app, service.getName());
    }

    @Test
    public void eventsAreRecordedOnlyWithHelpImproveConsent() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12ab34cd");
        // The helper is created before consent is given; client() later reads this same instance,
        // so the client appears only once consent is on.
        EventHelper.getInstanse();
        launch(BlockScreenActivity.class, new Intent());
        assertNull(client());

        SharedPrefHelper.setHelpImprove(true);
        launch(BlockScreenActivity.class, new Intent());
        List<JSONObject> events = client().getAllEvents();
        assertEquals(1, events.size());
        assertEquals("page_viewed", events.get(0).getString("event_type"));
        JSONObject attributes = events.get(0).getJSONObject("attributes");
        assertEquals("removeProtectionPage", attributes.getString("page_id"));
        // The device id goes as its MD5, not as it is.
        assertEquals("72e50733c73faf943435dd66871c4c06", attributes.getString("device_id"));
    }

    private static AnalyticsClient client() throws Exception {
        // Reads the private client field of the current helper instance.
        return (AnalyticsClient) field(EventHelper.class, "client").get(EventHelper.getInstanse());
    }

    @Test
    public void crashReportsUseManifestAppId() throws Exception {
        // The crash manager's static identifier must equal the app id set in the manifest.
        assertEquals("0123456789abcdef0123456789abcdef", field(CrashManager.class, "identifier").get(null));
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible opens private fields.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
