// Stand-in for the Facebook session (sign-in, not rebuilt here): logs each result under tag "Session".
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Session
{
    private static final Session active = new Session();

    public static Session getActiveSession() { return active; }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // Only logs; Facebook's session would complete login here.
        Log.i("Session", "onActivityResult(" + requestCode + ", " + resultCode + ")");
    }
}
