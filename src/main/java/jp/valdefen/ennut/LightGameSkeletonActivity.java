/*
 * Hosts a Unity player view in an Android activity, with a banner ad over it whose visibility
 * comes from Config, and sets up several helper classes in onCreate. Lifecycle callbacks pause and
 * resume the Unity player, acquire and release a screen-bright wake lock, and stop or restore
 * background music through Unity's SoundManager. BGM is restored in onResume only when the
 * keyguard is not blocking input; otherwise an ACTION_USER_PRESENT receiver restores it after
 * unlock, and AppHelper.soundResume coordinates the two paths. Back keys go to Unity, held menu
 * keys are swallowed, and a single options-menu entry either quits or does nothing in shop mode.
 * Activity results and Play services callbacks go to the Google+ helper or the Facebook session.
 */
package jp.valdefen.ennut;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.unity3d.player.UnityPlayer;

import java.util.EnumMap;
import java.util.HashMap;

public class LightGameSkeletonActivity extends Activity implements AdListener,
                GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
    /**
     * Created in onCreate; every lifecycle and key callback below uses it, so they depend on
     * onCreate having run first.
     */
    public UnityPlayer mUnityPlayer;
    private AdView mAdView;
    /**
     * Created in onCreate, acquired through AcquireWakeLock in onStart and onResume, and released
     * through ReleaseWakeLock in onPause, onStop and onDestroy.
     */
    private PowerManager.WakeLock mWakeLock; // 画面ロック抑制

    private GooglePlusHelper mGooglePlus;
    /**
     * Starts true but is overwritten from config in onCreate, the only place it is read.
     */
    private boolean enableAdView = true;

    private KeyguardManager keyGuardMng;

    private static final long LONG_PRESS_TIME = 200L;
    /**
     * Static, so it is shared by every instance; zero means no menu-key hold is being timed, and
     * onKeyUp resets it to zero.
     */
    private static long timer = 0;

    private Config config;

    public static final int REQUEST_SHOW_ITEM_LIST = 10;

    private static Activity act = null;

    /**
     * Built on the thread that constructs the activity, so runnables posted to it by
     * setProgressBar and enabledAd change views on that thread.
     */
    private Handler handler = new Handler();

    private String itemId = "";

    /** オプションメニューID バインド */
    private enum EOptionsMenu {
        QUIT,
    }
    private static final String TAG = "LightGameSkeletonActivity";
    /** 終了メニューID */
    private static final int MENU_ID_APP_END = 1;
    /** オプションメニュー項目ID マップ */
    private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ID =
                    new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
    /** オプションメニューアイコン ID バインド */
    private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ICON =
                    new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
    /** オプションメニュー項目 値マップ */
    private static final HashMap<Integer, EOptionsMenu> OPTIONS_MENU_VALUE =
                    new HashMap<Integer, EOptionsMenu>();

    private TextView purchaseStatusText;

    /**
     * Set in onCreateOptionsMenu to the id of the last item added; with QUIT as the only entry it
     * is 0.
     */
    private int menuID;

    /**
     * Registered on each resume in resumeUnitySound and unregistered in onPause, so registrations
     * pair up across resume and pause.
     */
    private BroadcastReceiver receiver;

    static {
        // Ids are handed out from 0 in enum order and also index the OptionsMenuLabels array, so
        // that array must list labels in the same order; QUIT gets 0 and its label is element 0.
        int aCurrentID = 0;

        // メニュー項目バインド追加 終了
        OPTIONS_MENU_ID.put(EOptionsMenu.QUIT,
                            aCurrentID++);

        // メニューアイコン バインド追加 終了
        OPTIONS_MENU_ICON.put(EOptionsMenu.QUIT,
                              android.R.drawable.ic_menu_close_clear_cancel);
        // メニューID VALUE
        for(EOptionsMenu aOptionsMenu : EOptionsMenu.values())
        {
            // The reverse map lets onOptionsItemSelected turn a clicked item id back into its enum
            // value; ids are unique because each one is a fresh increment.
            OPTIONS_MENU_VALUE.put(OPTIONS_MENU_ID.get(aOptionsMenu),
                                   aOptionsMenu);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Built from the application context and shared with AppHelper, RewardHelper and
        // HttpHelper; it also decides ad visibility and whether the wake lock is used.
        config = new Config(getApplicationContext());

        // 画面ロック抑止
        PowerManager aPowerMng = (PowerManager)getSystemService(POWER_SERVICE);
        mWakeLock = aPowerMng.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        getClass().getName());

        // アプリ　ヘルパー（外部から呼ばれる）の初期化
        AppHelper.init(this);
        AppHelper.setConfig(config);

        // KumaApiHelper 初期化
        KumaApiHelper.init(this);

        // unity SDK
        mUnityPlayer = new UnityPlayer(this);
        boolean trueColor8888 = false;
        // Falls back to GLES mode 1 when the player settings have no gles_mode entry.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, trueColor8888);
        FrameLayout layout = (FrameLayout)this.findViewById(R.id.UnityLayout);
        layout.addView(mUnityPlayer.getView(),
                       new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                        ViewGroup.LayoutParams.FILL_PARENT));

        // 広告ロード
        mAdView = (AdView)this.findViewById(R.id.adView);
        mAdView.setAdListener(this);
        // The ad is requested whatever the config says; the config only controls visibility below,
        // and enabledAd can change it later.
        mAdView.loadAd(new AdRequest());

        // アドビューの表示/非表示をアンドロイド側に持たせる
        enableAdView = config.getEnableAdView();
        if( enableAdView )
        {
            mAdView.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE, not GONE, so the ad keeps its space in the layout.
            mAdView.setVisibility(View.INVISIBLE);
        }

        // 商品購入ステータス表示
        purchaseStatusText = (TextView)this.findViewById(R.id.text_purchase_status);
        purchaseStatusText.setVisibility(View.GONE);

        // Analytics 初期化
        AnalyticsHelper.init(this);

        // リワード 初期化
        RewardHelper.init(this, config);
        RewardHelper.checkInterstitialReward();

        mGooglePlus = new GooglePlusHelper();
        mGooglePlus.init(this);

        // KumaInstallChecker 初期化
        KumaInstallChecker.Init(this);

        // HttpHelper 初期化
        HttpHelper.init(this, config);

        //画面のアンロックを監視
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // ACTION_USER_PRESENT arrives after the user unlocks the keyguard, which covers
                // the case where resumeUnitySound skipped the restore because the screen was
                // locked.
                if (action.equals(Intent.ACTION_USER_PRESENT)){

                    // A value of 1 means onPause stopped the BGM and it has not been restored yet;
                    // clearing it stops this receiver and resumeUnitySound from both restoring.
                    if(AppHelper.soundResume == 1)
                    {
                       UnityPlayer.UnitySendMessage("SoundManager", "RestoreBgmFromNative", "");
                       AppHelper.soundResume = 0;
                    }
                }
            }
        };
        Log.i("tag", "onCreate");

        //ロック機能の有効、無効確認
        keyGuardMng = (KeyguardManager)getSystemService(
                           Context.KEYGUARD_SERVICE);
    }

    /**
     * Example: the screen turns on with the lock showing, so onResume runs while input is
     * restricted and the restore is skipped; once the user unlocks, the broadcast arrives, the BGM
     * restarts and soundResume goes back to 0.
     */
    private void resumeUnitySound() {
      //ロック状態で呼ばれた場合、BGMは再開しない
        if(!keyGuardMng.inKeyguardRestrictedInputMode())
        {//ロック解除時
            if(AppHelper.soundResume == 1)
            {
                UnityPlayer.UnitySendMessage("SoundManager", "RestoreBgmFromNative", "");
                AppHelper.soundResume = 0;
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver is registered on every resume, even when the BGM was restored above, so the
        // unregisterReceiver call in onPause always has a matching registration.
        registerReceiver(receiver, filter);
    }

    @Override protected void onDestroy ()
    {
        this.ReleaseWakeLock();
        super.onDestroy();
    }

    @Override protected void onResume ()
    {
        super.onResume();

        // デーリープレゼントチェック
        HttpHelper.runDailyPresentChecker();

        mUnityPlayer.resume();
        //「BGMの再開」をUnityに行わせる
        resumeUnitySound();
        // The lock is taken only after the Unity player has resumed and the BGM restore has run.
        this.AcquireWakeLock();
    }

    @Override protected void onPause ()
    {
        // This must pair with the registration in resumeUnitySound.
        unregisterReceiver(receiver);

        //「BGMの停止」をUnityに行わせる
        AppHelper.soundResume = 1;
        UnityPlayer.UnitySendMessage("SoundManager", "PauseBgmFromNative", "false");

        this.ReleaseWakeLock();

        mUnityPlayer.pause();
        super.onPause();
        AnalyticsHelper.dispatch();
    }

    // スタートと共にアクティビティ再生状態、画面はユーザに見える状態にする
    @Override
    protected void onStart() {
        super.onStart();

        mUnityPlayer.resume();
        this.AcquireWakeLock();

        // A new ad is requested each time the activity becomes visible, on top of the request made
        // in onCreate.
        mAdView.loadAd(new AdRequest());

        // Analytics
        AnalyticsHelper.trackPageView("/start");
        AnalyticsHelper.dispatch();

    }

    @Override protected void onStop ()
    {
        this.ReleaseWakeLock();

        mUnityPlayer.pause();
        super.onStop();
    }

    @Override public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The Unity player gets back-key events, so the game decides what back does.
            ret = mUnityPlayer.onKeyDown(keyCode, event);
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU) {
            // Trace: the menu key goes down at t=1000, so timer becomes 1000 and false is
            // returned; a repeat at 1150 is within 200 ms, so timer moves to 1150 and false is
            // returned; a repeat at 1400 is 250 ms later, so the key is consumed with true.
            if( timer==0 ) {
                timer = System.currentTimeMillis();
            }
            else {
                // 長押しされたメニューキーは消費する
                if( System.currentTimeMillis() - timer > LONG_PRESS_TIME) {
                    ret = true;
                }
                else {
                    timer = System.currentTimeMillis();
                }
            }
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            timer = 0;
        }
        // Back key-ups go to Unity to match onKeyDown; for the menu key the timer is cleared
        // first, so the next press starts fresh.
        return keyCode == KeyEvent.KEYCODE_BACK
            ? mUnityPlayer.onKeyUp(keyCode, event)
            : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu iMenu)
    {
        String[] aOptionsMenuLabels = getResources().getStringArray(
                        R.array.OptionsMenuLabels);

        for(EOptionsMenu aOptionsMenu : EOptionsMenu.values())
        {
            // The id doubles as the index into the labels array, so the array must have at least
            // as many entries as the enum.
            int aID = OPTIONS_MENU_ID.get(aOptionsMenu);
            menuID = aID;
            // メニューアイテムを追加
            MenuItem aMenuItem = iMenu.add(Menu.NONE,
                            aID,
                            Menu.NONE,
                            aOptionsMenuLabels[aID]);
            // アイコンを指定
            aMenuItem.setIcon(OPTIONS_MENU_ICON.get(aOptionsMenu));

        }
        return super.onCreateOptionsMenu(iMenu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The single item gets a title chosen each time the menu opens: purchase history in shop
        // mode, otherwise quit.
        MenuItem item =  menu.findItem(menuID);
        if(AppHelper.getShopMode()) {
            item.setTitle(getString(R.string.menu_purchased_history));
        } else {
            item.setTitle(getString(R.string.menu_quit_app));
        }

        return true;
    }

    public void AcquireWakeLock()
    {
        // The lock is taken only when the config's screen-lock mode is off; the null check covers
        // calls made before onCreate created the lock.
        if( !config.getScreenLockMode() && mWakeLock!=null )
            mWakeLock.acquire();
    }
    public boolean ReleaseWakeLock()
    {
        boolean ret = false;
        // Returns true only when a held lock was released; with no lock, or one not held, it does
        // nothing and returns false.
        if( mWakeLock!=null )
        {
            if( mWakeLock.isHeld() )
            {
                mWakeLock.release();
                ret = true;
            }
        }
        return ret;
    }

    public void setProgressBar(final boolean flag)
    {
        // Posting through the handler lets callers on other threads show or hide textView1 and
        // progressBar1 together; a view missing from the layout is skipped.
        handler.post(new Runnable(){
        public void run() {
            TextView textView = (TextView)findViewById(R.id.textView1);
            ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar1);
            if( textView != null )
                if( flag )
                    textView.setVisibility(View.VISIBLE);
                else
                    textView.setVisibility(View.GONE);
            if( progressBar != null )
                if( flag )
                    progressBar.setVisibility(View.VISIBLE);
                else
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each of the ad listener callbacks only writes a debug log entry.
     */
    public void onDismissScreen(Ad ad) {
        Log.d("MY_TEST_LOG", "onDismissScreen");
    }

    public void onLeaveApplication(Ad ad) {
        Log.d("MY_TEST_LOG", "onLeaveApplication");
    }

    public void onPresentScreen(Ad ad) {
        Log.d("MY_TEST_LOG", "onPresentScreen");
    }

    public void onReceiveAd(Ad ad) {
        Log.d("MY_TEST_LOG", "Did Receive Ad");
    }

    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        Log.d("MY_TEST_LOG", "failed to receive ad (" + errorCode + ")");
    }

    public void enabledAd(final boolean enabled ) {

        // Changes visibility only through the handler, with INVISIBLE as in onCreate; enableAdView
        // is not updated.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(enabled) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem iItem) {
        boolean aReturnValue = false;
        int aID = iItem.getItemId();

        if(OPTIONS_MENU_VALUE.containsKey(aID))
        {
            switch(OPTIONS_MENU_VALUE.get(aID))
            {
                case QUIT: // ショップモードでなければアプリを終了する
                    // In shop mode the item is titled purchase history and does nothing here, yet
                    // the event still counts as handled.
                    if(!AppHelper.getShopMode()) {
                        //アプリ終了
                        AppHelper.PrepareKillProcess();
                    }
                    break;
                default:
                    break ;
            }
            aReturnValue = true ;
        }
        else
        {
            aReturnValue = super.onOptionsItemSelected(iItem);
        }

        return aReturnValue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These two request codes go to the Google+ helper; every other code, including
        // REQUEST_SHOW_ITEM_LIST, goes to the active Facebook session.
        if(requestCode == 3343259
                || requestCode == 9000) {
            //GooglePlus認証処理
            mGooglePlus.onActivityResult(requestCode, resultCode, data);
        } else {
            //facebook認証処理
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // These Play services callbacks forward to mGooglePlus, which onCreate created and
        // initialized.
        mGooglePlus.onConnectionFailed(connectionResult);
    }

    @Override
    public void onConnected() {
        mGooglePlus.onConnected();
    }

    @Override
    public void onDisconnected() {
        mGooglePlus.onDisconnected();
    }

}
