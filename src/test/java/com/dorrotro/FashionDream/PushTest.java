/*
 * Drives GCMIntentService with push intents under Robolectric and checks which of toast,
 * notification and dialog each case gives. Before each push, the test fakes which app is on top,
 * whether the screen is on, and which activity is the home screen. push sets that state, then
 * deliver starts the service and idles every looper, so the intent is fully handled before any
 * assertion. The dialog tests build GCMPushDialogActivity through showDialog, click its buttons
 * and drive its lifecycle; homeScreen resets its static instance and registers the home activity
 * before every test.
 */
package com.dorrotro.FashionDream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Push messages, delivered to GCMIntentService as Android delivers them, and their dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String HOME = "com.example.home";
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void homeScreen() {
        GCMPushDialogActivity.sInstance = null; // a dialog that an earlier test left open
        // Registers HOME as the package that answers the MAIN/HOME intent, so a push with HOME on
        // top counts as the home screen, as homeScreenInFrontOpensOneDialogAndANotificationEach
        // expects.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = HOME;
        home.activityInfo.name = "Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** A push arriving with the given app in front and the screen on or off. */
    void push(String front, boolean screenOn) {
        // The faked task list has one task, and its top activity names the front app.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(front, "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(screenOn);
        // This action is the one GCMBaseIntentService routes to onMessage; "New dress!" is the
        // text every assertion then looks for.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New dress!"));
    }

    void deliver(Intent intent) {
        // startCommand only queues the intent; idling each looper in turn makes onHandleIntent and
        // anything it posts run before deliver returns.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    @Test
    public void noAlertWhileTheGameIsInFront() {
        push("com.dorrotro.FashionDream", true);
        // With the game in front and the screen on, nothing is posted and no activity starts.
        assertEquals(0, shadowOf(notifications).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anotherAppInFrontGetsAToastAndANotification() throws Exception {
        // The id is read before the push; the first notification is expected to carry exactly this
        // value.
        int id = FashionDream.NOTIFY_ID_LAST;
        push("com.example.other", true);
        // Polls up to 200 times, 10 ms apart (about 2 s), idling the main looper each time,
        // because the toast may only appear after deliver returns.
        for (int wait = 0; wait < 200 && ShadowToast.shownToastCount() == 0; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("New dress!", ShadowToast.getTextOfLatestToast());
        assertEquals("New dress!", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        assertEquals(id, notifications.getActiveNotifications()[0].getId());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeScreenInFrontOpensOneDialogAndANotificationEach() {
        int id = FashionDream.NOTIFY_ID_LAST;
        push(HOME, true);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(GCMPushDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("New dress!", dialog.getStringExtra("message"));

        // The dialog is created and left open while the second push arrives.
        ActivityController<GCMPushDialogActivity> open = Robolectric.buildActivity(GCMPushDialogActivity.class, dialog).create();
        // The game is on top but the screen is off, so a notification is still expected, unlike
        // noAlertWhileTheGameIsInFront, and no second dialog starts.
        push("com.dorrotro.FashionDream", false);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, shadowOf(notifications).size());
        // The second notification id is one past the first: NOTIFY_ID_LAST, then NOTIFY_ID_LAST +
        // 1.
        assertEquals(id + 1, notifications.getActiveNotifications()[1].getId());
        open.destroy();
        // Destroying the dialog is expected to clear sInstance.
        assertNull(GCMPushDialogActivity.sInstance);
    }

    @Test
    public void dialogGoOpensTheGame() {
        GCMPushDialogActivity dialog = showDialog().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(dialog).getNextStartedActivity();
        assertEquals(FashionDream.class.getName(), game.getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void dialogSeeLaterSendsTheTaskBackAndReleasesTheWakeLockOnceAndTheLockScreen() {
        ActivityController<GCMPushDialogActivity> controller = showDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
        // The dialog goes all the way through destroy, so a second release on this path would show
        // up in the count below.
        controller.pause().stop().destroy();
        // The release line must appear exactly once, across both the click and destroy.
        assertEquals(1, Collections.frequency(Game.log("HHBREAD"), "push test Dialog wakeLock release"));
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // After "see later", the keyguard is expected to be enabled again, so the lock screen
        // comes back.
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    ActivityController<GCMPushDialogActivity> showDialog() {
        Intent intent = new Intent(app, GCMPushDialogActivity.class).putExtra("message", "New dress!");
        // setup() runs create, start and resume, so the alert is already shown when the next line
        // reads it.
        ActivityController<GCMPushDialogActivity> controller = Robolectric.buildActivity(GCMPushDialogActivity.class, intent).setup();
        assertEquals("New dress!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The dialog is expected to hold a wake lock while it is shown; the see-later test checks
        // its release.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        return controller;
    }

    @Test
    public void aRegistrationAnswerGivesTheGameItsId() throws Exception {
        // The game is launched first. The answer's id is then expected to be readable from
        // JNIHspMgr.
        Game.launch(Game.launcherIntent());
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", JNIHspMgr.sharedJNIHspMgr().getGCMRegistrationId());
    }
}
