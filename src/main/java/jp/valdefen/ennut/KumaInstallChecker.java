/*
 * Only keeps the activity passed to Init; nothing in it reads it.
 */
package jp.valdefen.ennut;

import android.app.Activity;

/** インストールチェッカー（Unity から呼ばれる） */
public class KumaInstallChecker
{
    private static Activity act = null;

    public static void Init(Activity iActivity)
    {
        act = iActivity;
    }
}
