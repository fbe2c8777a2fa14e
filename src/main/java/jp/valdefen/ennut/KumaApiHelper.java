/*
 * Only stores the activity it is given; nothing here reads it.
 */
package jp.valdefen.ennut;

import android.app.Activity;

/** Kuma API ヘルパー（Unity から呼ばれる） */
public class KumaApiHelper
{
    private static Activity act = null;

    public static void init(Activity iActivity)
    {
        act = iActivity;
    }
}
