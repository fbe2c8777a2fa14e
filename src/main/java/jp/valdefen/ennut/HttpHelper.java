/*
 * Talks to the game server over HTTP. get fetches a URL's whole body, and runDailyPresentChecker
 * calls it on a new thread to ask for the daily present, passing any non-empty answer to Unity's
 * PresentManager. init must run first, because the checker reads the server URL from the stored
 * config.
 */
package jp.valdefen.ennut;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** ゲームサーバーとの通信 */
public class HttpHelper
{
    private static Activity act = null;
    private static Config config = null;

    public static void init(Activity iActivity, Config iConfig)
    {
        act = iActivity;
        config = iConfig;
    }

    /** GET して本文を返す（失敗時は null） */
    public static String get(String iUrl)
    {
        try
        {
            HttpURLConnection aConnection = (HttpURLConnection)new URL(iUrl).openConnection();
            aConnection.setConnectTimeout(5000);
            aConnection.setReadTimeout(5000);
            // Any status other than 200, like any exception from connecting or reading, gives
            // null.
            if(aConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            // The \A delimiter (start of input) makes next() return the entire body as one token.
            // An empty body has no token, which is why the next line returns the empty string.
            Scanner aScanner = new Scanner(aConnection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return aScanner.hasNext() ? aScanner.next() : "";
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /** デイリープレゼントを問い合わせ、あれば Unity に渡す */
    public static void runDailyPresentChecker()
    {
        final String aUrl = config.getServerUrl() + "daily_present";
        new Thread(new Runnable() {
            public void run() {
                String aPresent = get(aUrl);
                // Null answers (error, timeout or non-200) and empty answers are both dropped, so
                // an empty body from the server sends nothing to Unity.
                if(aPresent != null && aPresent.length() > 0)
                {
                    UnityPlayer.UnitySendMessage("PresentManager", "ReceiveDailyPresentFromNative", aPresent);
                }
            }
        }).start();
    }
}
