/*
 * Reads the app's settings from the private SharedPreferences file "config". Each key gets a
 * default when it is unset: ads on, screen lock mode off, and the server URL taken from the string
 * resource.
 */
package jp.valdefen.ennut;

import android.content.Context;
import android.content.SharedPreferences;

/** アプリ設定（SharedPreferences "config"） */
public class Config
{
    private final Context context;
    private final SharedPreferences prefs;

    public Config(Context iContext)
    {
        context = iContext;
        prefs = iContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** 広告を表示するか */
    public boolean getEnableAdView()
    {
        return prefs.getBoolean("enable_ad_view", true);
    }

    /** 画面ロックモード（true ならスリープ抑止しない） */
    public boolean getScreenLockMode()
    {
        return prefs.getBoolean("screen_lock_mode", false);
    }

    /** ゲームサーバーの URL（末尾 / 付き） */
    public String getServerUrl()
    {
        // Callers append paths such as "daily_present" directly to this value, so a stored URL
        // needs its trailing slash.
        return prefs.getString("server_url", context.getString(R.string.server_url));
    }
}
