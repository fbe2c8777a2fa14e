/*
 * Holds static state shared by the Unity side for the whole process: the activity, a config, a
 * shop-mode flag and a flag for restoring BGM on resume, plus the call that ends the app.
 */
package jp.valdefen.ennut;

import android.app.Activity;

/** アプリ ヘルパー（Unity から呼ばれる） */
public class AppHelper
{
    /** 1 なら次の再開で BGM を戻す */
    public static int soundResume = 0;

    private static Activity act = null;
    private static Config config = null;
    /**
     * Per the activity test, the options menu shows purchase history while this is true and quit
     * while it is false.
     */
    private static boolean shopMode = false;

    public static void init(Activity iActivity)
    {
        act = iActivity;
    }

    public static void setConfig(Config iConfig)
    {
        config = iConfig;
    }

    public static boolean getShopMode()
    {
        return shopMode;
    }

    /** ショップ画面の出入りで Unity が設定する */
    public static void setShopMode(boolean iShopMode)
    {
        shopMode = iShopMode;
    }

    /** アプリ終了 */
    public static void PrepareKillProcess()
    {
        // act must already have been set by init, or this throws NullPointerException.
        act.finish();
        // Kills the app's own process, so no code after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
