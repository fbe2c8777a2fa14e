/*
 * Drives Google+ sign-in for an activity that implements both Play services callback interfaces
 * and forwards those callbacks here. init builds the client and connects at once. A failure that
 * has a resolution starts it under request code 9000, and a later RESULT_OK connects again. A
 * failure without a resolution, a connection and a disconnection are each reported to Unity's
 * GooglePlusManager object.
 */
package jp.valdefen.ennut;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.unity3d.player.UnityPlayer;

/** Google+ サインイン（結果は Unity の GooglePlusManager へ） */
public class GooglePlusHelper
{
    private Activity act;
    private GooglePlayServicesClient mClient;

    public void init(Activity iActivity)
    {
        act = iActivity;
        // The casts throw ClassCastException if the activity does not implement both interfaces.
        mClient = new GooglePlayServicesClient(iActivity,
                        (GooglePlayServicesClient.ConnectionCallbacks)iActivity,
                        (GooglePlayServicesClient.OnConnectionFailedListener)iActivity);
        mClient.connect();
    }

    public void onConnectionFailed(ConnectionResult result)
    {
        if(result.hasResolution())
        {
            try
            {
                result.startResolutionForResult(act, 9000);
            }
            catch(IntentSender.SendIntentException e)
            {
                // If the resolution intent cannot be sent, the code simply tries to connect again.
                mClient.connect();
            }
        }
        else
        {
            UnityPlayer.UnitySendMessage("GooglePlusManager", "ConnectionFailedFromNative",
                            String.valueOf(result.getErrorCode()));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // requestCode is not checked here and only RESULT_OK reconnects; a cancelled resolution
        // leaves the client unconnected and sends nothing to Unity.
        if(resultCode == Activity.RESULT_OK)
        {
            mClient.connect();
        }
    }

    public void onConnected()
    {
        UnityPlayer.UnitySendMessage("GooglePlusManager", "ConnectedFromNative", "");
    }

    public void onDisconnected()
    {
        UnityPlayer.UnitySendMessage("GooglePlusManager", "DisconnectedFromNative", "");
    }
}
