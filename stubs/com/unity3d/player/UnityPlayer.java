// Stand-in for the Unity engine's player (not rebuilt here): a solid placeholder view, and every
// call logged under tag "Unity" so that a run can read what Unity was told.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer
{
    private final Bundle settings = new Bundle();
    private final View view;

    public UnityPlayer(Activity activity)
    {
        view = new View(activity);
        view.setBackgroundColor(0xFF1E3A8A); // placeholder: the game's screen
    }

    public static void UnitySendMessage(String object, String method, String arg)
    {
        // Only logs the message, where Unity would call the named method on the named GameObject.
        Log.i("Unity", object + "." + method + "(" + arg + ")");
    }

    public Bundle getSettings() { return settings; }

    public View getView() { return view; }

    public void init(int glesMode, boolean trueColor8888) { Log.i("Unity", "init(" + glesMode + ", " + trueColor8888 + ")"); }

    public void resume() { Log.i("Unity", "resume"); }

    public void pause() { Log.i("Unity", "pause"); }

    public void configurationChanged(Configuration config) { Log.i("Unity", "configurationChanged(" + config.orientation + ")"); }

    public boolean onKeyDown(int keyCode, KeyEvent event) { Log.i("Unity", "onKeyDown(" + keyCode + ")"); return true; }

    public boolean onKeyUp(int keyCode, KeyEvent event) { Log.i("Unity", "onKeyUp(" + keyCode + ")"); return true; }
}
