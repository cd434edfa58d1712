/*
 * Robolectric tests that launch FashionDream through Game, which resets the JNIHspMgr singleton so
 * that the bridge belongs to each new activity. They then call the bridge's methods as the native
 * game would. Effects are read from shadows of the activity, views, system services and process,
 * and from messages logged under the tags of libgame, the GL surface view and the trackers. In
 * these tests the libgame log starts with JNI_init() from the launch, so expected lists begin with
 * it.
 */
package com.dorrotro.FashionDream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrotro.FashionDream.common.SocialInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVideoView;

/** The game activity and the bridge, called as the native game calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    ActivityController<FashionDream> controller;
    FashionDream game;
    JNIHspMgr bridge;
    FrameLayout layout;

    @Before
    public void launch() throws Exception {
        start(Game.launcherIntent());
    }

    /**
     * Each call relaunches through Game.launch, so bridge must be fetched afterwards to reach the
     * new activity's singleton.
     */
    void start(Intent intent) throws Exception {
        controller = Game.launch(intent);
        game = controller.get();
        bridge = JNIHspMgr.sharedJNIHspMgr();
        layout = game.findViewById(R.id.gameLayout);
    }

    @Test
    public void startRegistersPushStartsTrackersAndClearsOldNotifications() throws Exception {
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts two notifications, at NOTIFY_ID_LAST and the next id, then raises NOTIFY_ID_LAST
        // past them before the relaunch; the test expects the new launch to cancel both.
        for (int id = FashionDream.NOTIFY_ID_LAST; id < FashionDream.NOTIFY_ID_LAST + 2; id++) {
            notifications.notify(id, new Notification());
        }
        FashionDream.NOTIFY_ID_LAST += 2;

        // A view intent carrying memberno=42, which the game is expected to log on start.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("fashiondream://open?memberno=42")));

        assertEquals(0, shadowOf(notifications).size());
        assertTrue(Game.log(FashionDream.LOG_TAG).contains("onNewIntent memberno=42"));
        // Push registration is started as a service, with PROJECT_ID as the sender.
        Intent register = shadowOf(game).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals(FashionDream.PROJECT_ID, register.getStringExtra("sender"));
        assertTrue(Game.log("Partytrack").contains("start 1179 YOUR_PARTYTRACK_APP_KEY"));
        assertTrue(Game.log("AppDriver").contains("request 11872 YOUR_APPDRIVER_SITE_KEY"));
        assertTrue(Game.log("FiveRocks").contains("session start"));
    }

    @Test
    public void backKeyAsksBeforeEndingTheApp() {
        game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals(game.getString(R.string.app_exit_message), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Button clicks may post work to the main thread; idling runs it before the check.
        shadowOf(game.getMainLooper()).idle();
        assertFalse(game.isFinishing());

        game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(game.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void closeApplicationEndsTheApp() {
        bridge.closeApplication();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pauseAndResumeTheGameTheVideoAndTheSession() {
        bridge.showPopupMovieJNI("intro");
        controller.pause().stop();
        // Index 1, because the launch already logged onResume at index 0.
        assertEquals("onPause", Game.log("Cocos2dxGLSurfaceView").get(1));
        assertEquals(ShadowVideoView.PAUSE, shadowOf(game._videoView).getCurrentVideoState());
        assertTrue(Game.log("FiveRocks").contains("session stop"));

        // Resuming restarts the paused video and logs a second onResume on the surface.
        controller.start().resume();
        assertEquals(ShadowVideoView.START, shadowOf(game._videoView).getCurrentVideoState());
        assertEquals(Arrays.asList("onResume", "onPause", "onResume"), Game.log("Cocos2dxGLSurfaceView"));
    }

    @Test
    public void behindTheLockScreenRenderingResumesOnceAfterTheUnlock() {
        controller.pause();
        // Restricted input mode makes the keyguard report a locked screen, so this resume must not
        // resume the surface and the log gains nothing after onPause.
        shadowOf((KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        controller.resume();
        assertEquals(Arrays.asList("onResume", "onPause"), Game.log("Cocos2dxGLSurfaceView"));

        // Two unlock broadcasts give exactly one onResume, and the receiver field ends up null.
        for (int unlock = 0; unlock < 2; unlock++) {
            game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            shadowOf(game.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("onResume", "onPause", "onResume"), Game.log("Cocos2dxGLSurfaceView"));
        assertNull(game.scrUnlockReceiver);
    }

    @Test
    public void turningToLandscapeReplaysTheVideo() {
        bridge.showPopupMovieJNI("intro");
        game._videoView.pause();
        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration change restarts the video that was paused just before.
        controller.configurationChange(landscape);
        assertEquals(ShadowVideoView.START, shadowOf(game._videoView).getCurrentVideoState());
    }

    @Test
    public void destroyRemovesTheVideoAndUnbindsBilling() {
        bridge.showPopupMovieJNI("intro");
        android.widget.VideoView video = game._videoView;
        // Destroy detaches the video view and unbinds exactly one service connection.
        controller.pause().stop().destroy();
        assertNull(video.getParent());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void popupVideoPlaysLoopsOnTouchAndStops() {
        // Stopping before any video was shown leaves _videoView null.
        bridge.stopPopupMovieJNI();
        assertNull(game._videoView);

        bridge.showPopupMovieJNI("intro");
        android.widget.VideoView video = game._videoView;
        // The name is resolved to a raw resource URI in the app's package.
        assertEquals("android.resource://com.dorrotro.FashionDream/raw/intro", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        video.pause();
        // A touch on the paused video starts it again.
        video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        bridge.stopPopupMovieJNI();
        assertNull(video.getParent());
        assertNull(game._videoView);
    }

    @Test
    public void agreementsShowOverTheGameAndHide() {
        bridge.showAgreeMent();
        // The layout's own child plus two scroll views, one per agreement text; hiding leaves only
        // the first.
        assertEquals(3, layout.getChildCount());
        TextView first = (TextView) ((ScrollView) layout.getChildAt(1)).getChildAt(0);
        TextView second = (TextView) ((ScrollView) layout.getChildAt(2)).getChildAt(0);
        assertEquals(game.getString(R.string.agreement_text1), first.getText().toString());
        assertEquals(game.getString(R.string.agreement_text2), second.getText().toString());

        bridge.HideAgreeMent();
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void nicknameIsSentOnlyWhenGiven() {
        bridge.CallOpenKeyBoardNickName();
        InputMethodManager keyboard = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Traced order: done on the empty field logs nothing and SetNicknameWithCheck with "a"
        // logs nothing. Then socialSetNickName sends "a" and done with "Mina" sends it.
        // SetNicknameWithCheck then sends the checked name, and kakaoSetNickName sends it once
        // more.
        game.name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        game.name.setText("a");
        bridge.SetNicknameWithCheck();
        game.socialSetNickName();
        game.name.setText("Mina");
        game.name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        bridge.SetNicknameWithCheck();
        bridge.kakaoSetNickName();
        assertEquals(Arrays.asList("JNI_init()", "JNI_retNickName(a)", "JNI_retNickName(Mina)",
                "JNI_setNicknameWithCheck(Mina)", "JNI_retNickName(Mina)"), Game.log("libgame"));
        // By the end the keyboard is hidden again.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void diaryIsPrefilledAndNeverSentEmpty() {
        bridge.OpenKeyBoardMyDiary("Hello");
        assertEquals("Hello", game.name.getText().toString());
        game.name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Emptying the field and pressing done sends a single space instead of an empty string.
        game.name.setText("");
        game.name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("JNI_init()", "JNI_retMyDiaryMent(Hello)", "JNI_retMyDiaryMent( )"), Game.log("libgame"));
    }

    @Test
    public void couponIsSentAndTheFieldCleared() {
        bridge.OpenKeyBoardCoupon();
        game.name.setText("COUPON1");
        // Enter sends the coupon and clears the field.
        game.name.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", game.name.getText().toString());
        // A single character is not sent; "C2" is sent, and the field is cleared after it.
        game.name.setText("C");
        bridge.SendCouponNumJNI();
        game.name.setText("C2");
        bridge.SendCouponNumJNI();
        assertEquals("", game.name.getText().toString());
        assertEquals(Arrays.asList("JNI_init()", "JNI_retCouponNum(COUPON1)", "JNI_retCouponNum(C2)"), Game.log("libgame"));
    }

    @Test
    public void friendSearchNeedsTwoCharacters() {
        bridge.OpenKeyBoardFindFriend();
        // One character sends nothing; two characters send the search.
        game.name.setText("M");
        bridge.SendSearchNickname();
        game.name.setText("Mi");
        bridge.SendSearchNickname();
        assertEquals(Arrays.asList("JNI_init()", "JNI_searchNickName(Mi)"), Game.log("libgame"));
    }

    @Test
    public void aSecondFieldReplacesTheFirstAndCloseRemovesIt() {
        // Even with no input field open, closing gives focus to the GL surface.
        bridge.CloseKeyBoard();
        assertTrue(game.findViewById(R.id.game_gl_surfaceview).hasFocus());

        bridge.CallOpenKeyBoardNickName();
        TextView first = game.name;
        // Opening a second field detaches the first, so the layout holds one field beside its base
        // child.
        bridge.OpenKeyBoardCoupon();
        assertNull(first.getParent());
        assertEquals(2, layout.getChildCount());

        // Closing detaches the field, clears game.name and returns focus to the GL surface.
        bridge.CloseKeyBoard();
        assertNull(game.name);
        assertEquals(1, layout.getChildCount());
        assertTrue(game.findViewById(R.id.game_gl_surfaceview).hasFocus());
    }

    @Test
    public void deviceFacts() {
        assertEquals(Build.MODEL, bridge.getModel());
        assertEquals(Build.VERSION.RELEASE, bridge.getAndroidVersion());
        // The client version also goes to a tracker as its app data version.
        assertEquals("1.0", bridge.getClientVersion());
        assertTrue(Game.log("FiveRocks").contains("appDataVersion 1.0"));
        assertEquals(SocialInfo.CLIENT_ID, bridge.getKakaoPartyId());
        // No registration id has arrived in the test, so the getter returns an empty string.
        assertEquals("", bridge.getGCMRegistrationId());

        // Repeated calls give the same id, and setting a SIM serial number changes it, so the id
        // depends on that serial.
        String id = bridge.getDeviceID();
        assertEquals(id, bridge.getDeviceID());
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8982");
        assertNotEquals(id, bridge.getDeviceID());
    }

    @Test
    public void openUrlOpensABrowser() {
        // The URL is opened through a view intent.
        bridge.openUrl("http://localhost/notice");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://localhost/notice"), browser.getData());
    }

    @Test
    public void fiveRocksPayReportsTheTierAndTheLastOrder() {
        game.orderId = "order-7";
        // cash3 reaches the tracker logs with tier 3 and the other product with tier 0, both in
        // JPY; entries from the launch come first, so the payments are read by position.
        bridge.fiveRocksPay("com.thirdkind.fd.cash3", 500);
        bridge.fiveRocksPay("com.thirdkind.fd.other", 100);
        assertEquals(Arrays.asList("purchase com.thirdkind.fd.cash3 JPY 500.0 null", "purchase com.thirdkind.fd.other JPY 100.0 null"),
                Game.log("FiveRocks").subList(2, 4));
        assertEquals(Arrays.asList("payment com.thirdkind.fd.cash3 500.0 JPY 3", "payment com.thirdkind.fd.other 100.0 JPY 0"),
                Game.log("Partytrack").subList(1, 3));
        // The order id set on the game goes with the first payment to this tracker.
        assertEquals("payment order-7 com.thirdkind.fd.cash3 500.0 3 JPY", Game.log("AppDriver").get(3));
    }

    @Test
    public void levelAndFriendCountGoToFiveRocks() {
        bridge.fiveRocksLevel(12);
        bridge.fiveRocksFcount(3);
        // Level and friend count each give one tracker line, after the entries at index 0 and 1.
        assertEquals(Arrays.asList("userLevel 12", "userFriendCount 3"), Game.log("FiveRocks").subList(2, 4));
    }

    @Test
    public void nativeInitRunsOnce() {
        // The launch already ran the native init; a second call logs no second JNI_init().
        bridge.JNIinit();
        assertEquals(1, Collections.frequency(Game.log("libgame"), "JNI_init()"));
    }

    @Test
    public void resultsOutsideAPurchaseGoToSocial() {
        Intent data = new Intent("signed-in");
        // Request code 5 is not billing's, so the result is forwarded to SocialJniMgr; -1 is
        // RESULT_OK.
        game.onActivityResult(5, Activity.RESULT_OK, data);
        assertEquals(Arrays.asList("SocialOnActivityResult(5,-1," + data + ")"), Game.log("FD_ SocialJniMgr"));
    }

    @Test
    public void loadIniReadsInfoCfg() {
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is captured and restored in finally, so the other tests keep the real stream;
        // loading must write nothing to it.
        System.setErr(new PrintStream(errors));
        try {
            game.loadIni();
        } finally {
            System.setErr(err);
        }
        assertEquals("", errors.toString());
    }

    @Test
    public void printHashKeyLogsTheSigningCertificatesHash() throws Exception {
        // Replaces the package's signatures with one certificate built from a hex string.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo("com.dorrotro.FashionDream").signatures =
                new Signature[] { new Signature("cafe") };
        game.printHashKey();
        // Expected value: the SHA-1 digest of the certificate bytes, encoded in Base64 with
        // DEFAULT flags (which ends in a newline), inside the logged brackets.
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(new byte[] { (byte) 0xca, (byte) 0xfe }), Base64.DEFAULT);
        assertEquals(Arrays.asList("-----------------[" + hash + "]"), Game.log("facebook hash key"));
    }
}
