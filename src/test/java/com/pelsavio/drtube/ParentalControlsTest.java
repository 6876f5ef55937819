/*
 * Tests the parental screens by playing the parent's management app. managementAppSends resolves
 * an action through the manifest to an exported service and runs it. startService then takes the
 * screen intent that service started, and the test launches it with DeviceHost.launch. State comes
 * from SharedPrefHelper flags such as the name, bedtime and phone-only, which the screens read on
 * start and resume. unlockOnlyBySignedSenders is checked before any unlock or dial action. The web
 * filter test resets the manager's singleton, then checks its levels, categories and id mapping.
 */
package com.pelsavio.drtube;

import static com.pelsavio.drtube.SettingPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.drtube.WebFilterCategoryManager.Category;
import com.pelsavio.drtube.WebFilterCategoryManager.Level;
import com.pelsavio.drtube.WebFilterCategoryManager.SubCategory;
import com.pelsavio.drtube.activity.BlockScreenActivity;
import com.pelsavio.drtube.activity.LockScreenActivity;
import com.pelsavio.drtube.activity.LookingForActivity;
import com.pelsavio.drtube.activity.PhoneOnlyActivity;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;
import com.pelsavio.drtube.service.BlockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

/** The bedtime lock, the phone-only and block screens, and the web filter's categories. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlsTest extends DeviceHost {

    /**
     * The application's shadow. It queues started activities and services, and each getNext call
     * removes the entry it returns.
     */
    private final ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void bedtimeLocksEveryScreenUntilUnlocked() throws Exception {
        // The name is expected to appear in the lock screen's text.
        SharedPrefHelper.setName("Mia");
        SharedPrefHelper.setIsBedTime(true);
        // An ordinary screen resumed at bedtime is expected to start BlockScreenService with the
        // lock action.
        launch(LookingForActivity.class, new Intent());
        Intent lock = device.getNextStartedService();
        assertEquals(BlockScreenService.class.getName(), lock.getComponent().getClassName());
        assertEquals(BlockScreenService.ACTION_LOCK_SCREEN, lock.getAction());

        // The lock action goes through the service as the management app would send it, and the
        // activity intent the service starts is launched.
        Activity screen = launch(LockScreenActivity.class, startService(lock.getAction()));
        assertEquals("It is bedtime, Mia. This device is locked for now.", text(screen, R.id.tvDesc));
        // The lock screen's own resume asks for no further lock.
        assertNull(device.getNextStartedService());

        unlockOnlyBySignedSenders();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BlockScreenService.ACTION_UNLOCK_SCREEN));
        // Broadcasts are delivered on the main looper, so idling it runs the unlock receiver
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = device.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockScreenOpensMainScreenWhenBedtimeIsOver() {
        // Bedtime is not set here, so the screen is expected to finish at once, open the entry
        // screen and ask for no lock.
        Activity screen = launch(LockScreenActivity.class, new Intent());
        assertTrue(screen.isFinishing());
        assertEquals(YoutubeEntryActivity.class.getName(),
                device.getNextStartedActivity().getComponent().getClassName());
        assertNull(device.getNextStartedService());
    }

    @Test
    public void phoneOnlyScreenDialsAndLeavesWhenPhoneOnlyEnds() throws Exception {
        SharedPrefHelper.setName("Mia");
        SharedPrefHelper.setIsPhoneOnly(true);
        // Built directly rather than with launch, so the test holds the controller and can pause
        // and resume the screen itself.
        ActivityController<PhoneOnlyActivity> controller = Robolectric.buildActivity(PhoneOnlyActivity.class,
                startService(BlockScreenService.ACTION_PHONEONLY_SCREEN)).setup();
        Activity screen = controller.get();
        assertEquals("Mia, this device can only make phone calls right now.", text(screen, R.id.tvDesc));
        unlockOnlyBySignedSenders();
        // The phone button is expected to send a dial intent.
        screen.findViewById(R.id.rlPhoneButton).performClick();
        assertEquals(Intent.ACTION_DIAL, device.getNextStartedActivity().getAction());

        SharedPrefHelper.setIsPhoneOnly(false);
        // Pause then resume makes the screen check the phone-only flag again, which is now false,
        // so it must finish and open the entry screen.
        controller.pause().resume();
        assertTrue(screen.isFinishing());
        assertEquals(YoutubeEntryActivity.class.getName(),
                device.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockScreenShowsItsPageAndKeepsBack() throws Exception {
        Activity screen = launch(BlockScreenActivity.class,
                startService(BlockScreenService.ACTION_BLOCK_SCREEN));
        // The first child of the content frame is the screen's layout. The description is its
        // second child.
        ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.block_desc), ((TextView) page.getChildAt(1)).getText().toString());
        assertFalse(((AppCompatActivity) screen).getSupportActionBar().isShowing());
        // Back is expected to be ignored, so the screen stays open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    /** The screen's unlock receiver takes the action only from senders signed like this app. */
    private void unlockOnlyBySignedSenders() throws Exception {
        String permission = null;
        // If several registered receivers take the unlock action, the permission of the last one
        // is checked.
        for (ShadowApplication.Wrapper w : device.getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(BlockScreenService.ACTION_UNLOCK_SCREEN)) {
                permission = w.broadcastPermission;
            }
        }
        // String.valueOf turns a missing permission into the name "null". getPermissionInfo then
        // throws NameNotFoundException, so that case fails the test instead of passing.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, RuntimeEnvironment.getApplication().getPackageManager()
                .getPermissionInfo(String.valueOf(permission), 0).protectionLevel);
    }

    /** The parent's management app sends the action; returns the screen BlockScreenService starts. */
    private Intent startService(String action) throws Exception {
        managementAppSends(action, BlockScreenService.class);
        // The activity intent the service started, read from the application's queue.
        Intent screen = device.getNextStartedActivity();
        // A service has no task of its own, so an activity it starts must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return screen;
    }

    /**
     * Plays the parent's device-management app, which sends only the action and this package, and
     * Android's part: the manifest resolves it to an exported service, which then runs it.
     */
    static void managementAppSends(String action, Class<? extends Service> expected) throws Exception {
        // No component is set, so only the manifest's intent filters decide which service receives
        // the action.
        Intent intent = new Intent(action).setPackage("com.pelsavio.drtube");
        // resolveService returns null when nothing matches. The test then fails with a
        // NullPointerException here.
        ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo;
        assertEquals(expected.getName(), info.name);
        assertTrue(info.exported);
        // Creates the service, then delivers one start with flags 0 and start id 1.
        Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @Test
    public void webFilterLevelsAndCategories() throws Exception {
        Field instance = WebFilterCategoryManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clears the singleton so getInstance builds a new manager from the preferences set below,
        // not one kept from an earlier test.
        instance.set(null, null);
        // A custom selection saved by the parent; an id the app does not know becomes Shopping.
        SharedPrefHelper.setFilterLevel(104);
        SharedPrefHelper.setCategories(new HashSet<>(Arrays.asList("2A", "33", "zz")));
        WebFilterCategoryManager filter = WebFilterCategoryManager.getInstance();
        assertEquals(Level.Custom, filter.currentLevel);
        // Worked: the saved ids 2A, 33 and zz come back as 2A, 33 and 3A, so 3A is Shopping's id.
        assertEquals(new HashSet<>(Arrays.asList("2A", "33", "3A")), new HashSet<>(filter.getCurrentCategories()));

        // Level 101 is expected to be Teen, with exactly these ten ids selected.
        filter.setLevel(101);
        assertEquals(Level.Teen, filter.currentLevel);
        assertEquals(new HashSet<>(Arrays.asList("FF", "01", "06", "03", "52", "09", "19", "0E", "08", "0B")),
                new HashSet<>(filter.getCurrentCategories()));
        // At Teen, three Adult items are checked, while Media holds ten items whatever the level.
        assertEquals(3, filter.getCheckedItems(Category.Adult).size());
        assertEquals(10, filter.getTotalItemsCount(Category.Media));
        filter.setSubCategory(SubCategory.Chat, true);
        assertTrue(filter.checkedItemChecked(Category.Media, SubCategory.Chat));
        // Unchecks every item of the Illegal category.
        filter.setCategoryAll(Category.Illegal, false);
        assertTrue(filter.getCheckedItems(Category.Illegal).isEmpty());
        filter.setLevel(Level.Child);
        // Child checks every subcategory, so the count equals the number of SubCategory values.
        assertEquals(SubCategory.values().length, filter.getCurrentCategories().size());

        // Each id reads back as its own category, so a saved selection restores itself.
        for (SubCategory sub : SubCategory.values()) {
            // The round trip from subcategory to id and back must give the same subcategory.
            assertEquals(sub, filter.getSubCategoryFromId(filter.getSubCategoriesId(sub)));
        }
        assertEquals("Pre-teen", filter.getLevelName(102));
        // getLevelName is also expected to accept 7 and name it Adult, besides the level values
        // used above.
        assertEquals("Adult", filter.getLevelName(7));
        assertEquals("Peer-to-Peer", filter.getSubCategoriesName(SubCategory.P2P));
    }
}
