/*
 * Robolectric tests that launch the app's main activity against a local GameServer and check what
 * reached Unity by reading the log lines that the stub UnityPlayer and other stubs write. Each
 * test calls launch first, which resets the sound flag and starts a server holding the given
 * reward; the @After method stops that server. Lifecycle steps go through the ActivityController,
 * and work posted to the main thread runs only when the main looper is idled.
 */
package jp.valdefen.ennut;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;

import gameserver.GameServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LightGameSkeletonActivityTest
{
    private GameServer server;
    private ActivityController<Activity> controller;
    private LightGameSkeletonActivity activity;

    /**
     * Runs after every test, so every test must call launch or server is still null here.
     */
    @After
    public void stopServer()
    {
        server.stop();
    }

    private void launch(int pendingReward) throws Exception
    {
        // soundResume is static and outlives activities, so a value left by an earlier test could
        // change what the first resume does.
        AppHelper.soundResume = 0;
        // Port 0 picks a free port. pendingReward is the number of points the first reward request
        // returns; later requests get 0.
        server = new GameServer(0, pendingReward);
        controller = Start.launch(server.url());
        // The cast assumes the manifest's launcher activity is LightGameSkeletonActivity.
        activity = (LightGameSkeletonActivity)controller.get();
    }

    private static void setConfig(String key, boolean value)
    {
        // Written before launch so that Config reads it when the activity starts. commit writes
        // synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    private static long count(String tag, String text)
    {
        // Matches on the start of the message. Unity lines read object.method(arg), as the
        // UnityPlayer stub builds them.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(text)).count();
    }

    private static void idle()
    {
        // Runs everything queued on the main looper; the assertions that follow depend on that
        // work having run.
        shadowOf(getMainLooper()).idle();
    }

    private int visibility(int id)
    {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startOpensGameScreenAndTracksStartPage() throws Exception
    {
        launch(0);
        assertSame(activity.mUnityPlayer.getView(), ((FrameLayout)activity.findViewById(R.id.UnityLayout)).getChildAt(0));
        assertEquals(View.VISIBLE, visibility(R.id.adView));
        assertEquals(View.GONE, visibility(R.id.text_purchase_status));
        assertEquals(1, count("Unity", "init(1, false)"));
        assertEquals(1, count("Unity", "GooglePlusManager.ConnectedFromNative"));
        // AnalyticsHelper logs page views only inside dispatch, so this pause must lead to a
        // dispatch that includes /start.
        controller.pause();
        assertEquals(1, count("AnalyticsHelper", "pageView /start"));
    }

    @Test
    public void adFollowsConfigThenUnityAndReportsToActivity() throws Exception
    {
        setConfig("enable_ad_view", false);
        launch(0);
        // With the setting off, the banner starts INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, visibility(R.id.adView));
        activity.enabledAd(true);
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.adView));
        // Two "Did Receive Ad" lines are expected in total once the ad is re-enabled; each comes
        // from the AdView stub answering a load at once.
        assertEquals(2, count("MY_TEST_LOG", "Did Receive Ad"));
    }

    @Test
    public void bgmPausesAndIsRestoredOnceUnlocked() throws Exception
    {
        launch(0);
        controller.pause();
        assertEquals(1, count("Unity", "SoundManager.PauseBgmFromNative(false)"));
        controller.resume();
        assertEquals(1, count("Unity", "SoundManager.RestoreBgmFromNative"));
        // With the keyguard in restricted input mode the screen counts as locked, so the following
        // resume must not restore BGM.
        shadowOf((KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        controller.pause().resume();
        assertEquals(1, count("Unity", "SoundManager.RestoreBgmFromNative"));
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Restoring waits for ACTION_USER_PRESENT. The second broadcast adds nothing, so the count
        // goes from 1 to 2, not 3.
        idle();
        assertEquals(2, count("Unity", "SoundManager.RestoreBgmFromNative"));
    }

    @Test
    public void wakeLockHeldWhileShownUnlessScreenLockMode() throws Exception
    {
        launch(0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Stopped here because the second launch replaces the server field, and @After only stops
        // the last server.
        server.stop();
        setConfig("screen_lock_mode", true);
        launch(0);
        // With screen_lock_mode true the activity leaves sleep alone, so the latest wake lock is
        // not held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void backGoesToUnityAndMenuIsConsumedAfterAGapOver200ms() throws Exception
    {
        launch(0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // Both key events are forwarded to Unity, which gives one onKeyDown line and one onKeyUp
        // line.
        assertEquals(2, count("Unity", "onKey"));
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // The first press and two presses 120 ms apart return false. After the 250 ms gap, which
        // is over 200 ms, the press is consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
        Thread.sleep(120);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
        Thread.sleep(120);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
        Thread.sleep(250);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
        // Right after a press has been consumed, the next MENU press is refused again.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
    }

    @Test
    public void optionsMenuQuitsTheAppOnlyOutsideShopMode() throws Exception
    {
        launch(0);
        idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(1, menu.size());
        assertNotNull(menu.getItem(0).getIcon());
        AppHelper.setShopMode(true);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(activity.getString(R.string.menu_purchased_history), menu.getItem(0).getTitle());
        // In shop mode the single item reads purchase history, and selecting it is handled without
        // finishing the activity.
        assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
        assertFalse(activity.isFinishing());
        AppHelper.setShopMode(false);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(activity.getString(R.string.menu_quit_app), menu.getItem(0).getTitle());
        activity.onOptionsItemSelected(menu.getItem(0));
        // Outside shop mode the item quits the app, which shows up as the same finish plus
        // killProcess pair that AppHelper.PrepareKillProcess performs.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void progressBarShownAndHiddenForUnity() throws Exception
    {
        launch(0);
        activity.setProgressBar(true);
        // Each progress bar change is checked only after the main looper has been idled.
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.textView1));
        assertEquals(View.VISIBLE, visibility(R.id.progressBar1));
        activity.setProgressBar(false);
        idle();
        assertEquals(View.GONE, visibility(R.id.textView1));
        assertEquals(View.GONE, visibility(R.id.progressBar1));
    }

    @Test
    public void signInResultsGoToGooglePlusOrFacebook() throws Exception
    {
        launch(0);
        activity.onActivityResult(9000, Activity.RESULT_OK, null);
        activity.onActivityResult(3343259, Activity.RESULT_CANCELED, null);
        // 9000, GooglePlusHelper's resolution code, together with OK reconnects and adds a second
        // ConnectedFromNative. The cancelled 3343259 result adds nothing.
        assertEquals(2, count("Unity", "GooglePlusManager.ConnectedFromNative"));
        activity.onActivityResult(64206, Activity.RESULT_OK, null);
        // 64206 goes to the Facebook Session, whose stub logs the request code, with RESULT_OK as
        // -1.
        assertEquals(1, count("Session", "onActivityResult(64206, -1)"));
        activity.onDisconnected();
        assertEquals(1, count("Unity", "GooglePlusManager.DisconnectedFromNative"));
    }

    @Test
    public void googlePlusFailureResolvesOrTellsUnity() throws Exception
    {
        launch(0);
        activity.onConnectionFailed(new ConnectionResult(7, null));
        // Without a resolution, error code 7 goes to Unity as the argument.
        assertEquals(1, count("Unity", "GooglePlusManager.ConnectionFailedFromNative(7)"));
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        activity.onConnectionFailed(new ConnectionResult(4, resolution));
        assertEquals(9000, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // With a resolution, the activity starts it under request code 9000, and Unity gets no
        // second failure message.
        assertEquals(1, count("Unity", "GooglePlusManager.ConnectionFailedFromNative"));
    }

    @Test
    public void dailyPresentAndRewardReachUnityOnce() throws Exception
    {
        launch(100);
        // The present body is today's date as yyyyMMdd, so the expected Unity line is built the
        // same way.
        String present = "PresentManager.ReceiveDailyPresentFromNative(" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ")";
        // Start.logged polls for up to five seconds because both requests run on background
        // threads.
        assertTrue(Start.logged(present));
        assertTrue(Start.logged("RewardManager.AddRewardFromNative(100)"));
        controller.pause().resume();
        Thread.sleep(1000);
        // Any further request on resume gets an empty body for a day already given, so the present
        // reaches Unity only once; the one-second sleep gives such a thread time to finish.
        assertEquals(1, count("Unity", present));
    }

    @Test
    public void nothingReachesUnityWithoutRewardOrServer() throws Exception
    {
        launch(0);
        assertTrue(Start.logged("PresentManager.ReceiveDailyPresentFromNative"));
        server.stop();
        controller.pause().resume();
        Thread.sleep(1000);
        // With 0 points pending the reward answer is "0", which sends nothing. Once the server has
        // stopped, the requests made on resume return null, so PresentManager keeps its single
        // line.
        assertEquals(0, count("Unity", "RewardManager"));
        assertEquals(1, count("Unity", "PresentManager"));
    }

    @Test
    public void configurationChangeReachesUnity() throws Exception
    {
        launch(0);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // ORIENTATION_LANDSCAPE is 2, the value that the UnityPlayer stub writes into its log
        // line.
        assertEquals(1, count("Unity", "configurationChanged(2)"));
    }
}
