/*
 * Collects page names in a static list and, having no endpoint to send to, writes each one to the
 * log under this class's tag when dispatch runs. dispatch then empties the list, and init also
 * empties it and logs the start of a session.
 */
package jp.valdefen.ennut;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

/** アクセス解析（送信先はないのでページビューごとにログ一行） */
public class AnalyticsHelper
{
    private static final String TAG = "AnalyticsHelper";
    private static final ArrayList<String> pageViews = new ArrayList<String>();

    /** セッション開始 */
    public static void init(Activity iActivity)
    {
        pageViews.clear();
        Log.i(TAG, "start session: " + iActivity.getPackageName());
    }

    public static void trackPageView(String iPage)
    {
        pageViews.add(iPage);
    }

    /** 溜まったページビューを送って空にする */
    public static void dispatch()
    {
        for(String aPage : pageViews)
        {
            Log.i(TAG, "pageView " + aPage);
        }
        pageViews.clear();
    }
}
