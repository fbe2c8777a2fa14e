// The start (README): runs the game in its host, Robolectric, against the stand-in game server,
// writes the screen to target/screen.png and prints what the game logged.
package jp.valdefen.ennut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import gameserver.GameServer;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    /**
     * Only log lines under these tags count as game output, both for logged and for the printout
     * at the end of run.
     */
    static final List<String> GAME_TAGS = Arrays.asList("Unity", "AnalyticsHelper", "Session", "MY_TEST_LOG", "tag");

    /** Points the config at the server, then creates, starts and resumes the manifest's launcher activity. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch(String serverUrl) throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the activity exists, so Config.getServerUrl returns the local server's URL
        // instead of the string resource default.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("server_url", serverUrl).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> main = Class.forName(launcher.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible in turn. The activity class
        // comes from the manifest's launcher intent, not from a class literal.
        return Robolectric.buildActivity((Class<Activity>)main, launcher).setup();
    }

    /** Waits up to five seconds for a game log line containing the text. */
    static boolean logged(String text) throws InterruptedException
    {
        // Fifty checks 100 ms apart make the five seconds. The sleep sits in the update clause, so
        // a match on the first check returns without waiting.
        for(int i = 0; i < 50; i++, Thread.sleep(100))
            if(ShadowLog.getLogs().stream().anyMatch(l -> GAME_TAGS.contains(l.tag) && l.msg.contains(text))) return true;
        return false;
    }

    @Test
    public void run() throws Exception
    {
        GameServer server = new GameServer(0, 100);
        ActivityController<Activity> controller = launch(server.url());
        // The results are ignored. These waits only give the background requests time to finish
        // before the screenshot is taken.
        logged("ReceiveDailyPresentFromNative");
        logged("AddRewardFromNative");
        View screen = controller.get().getWindow().getDecorView();
        // The decor view must already be laid out. Otherwise width and height are 0 and
        // createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        try(FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Teardown and stopping the server come before printing, so the printout includes lines
        // written during pause, stop and destroy.
        controller.pause().stop().destroy();
        server.stop();
        for(ShadowLog.LogItem l : ShadowLog.getLogs())
            if(GAME_TAGS.contains(l.tag)) System.out.println(l.tag + ": " + l.msg);
    }
}
