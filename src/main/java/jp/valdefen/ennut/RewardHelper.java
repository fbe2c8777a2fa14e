/*
 * On a new thread, asks the server for interstitial reward points not yet received and sends a
 * positive count to Unity's RewardManager. init must supply the config first, because the URL is
 * built from it.
 */
package jp.valdefen.ennut;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/** インタースティシャル広告のリワード */
public class RewardHelper
{
    private static Activity act = null;
    private static Config config = null;

    public static void init(Activity iActivity, Config iConfig)
    {
        act = iActivity;
        config = iConfig;
    }

    /** 未受け取りのリワードを問い合わせ、ポイントがあれば Unity に渡す */
    public static void checkInterstitialReward()
    {
        final String aUrl = config.getServerUrl() + "interstitial_reward";
        new Thread(new Runnable() {
            public void run() {
                String aAnswer = HttpHelper.get(aUrl);
                if(aAnswer == null)
                    return;
                // trim drops surrounding whitespace such as a trailing newline. An answer of "0",
                // as the test server gives once its reward has been taken, sends nothing.
                int aPoints = Integer.parseInt(aAnswer.trim());
                if(aPoints > 0)
                {
                    UnityPlayer.UnitySendMessage("RewardManager", "AddRewardFromNative", String.valueOf(aPoints));
                }
            }
        }).start();
    }
}
