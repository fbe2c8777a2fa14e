// Stand-in for the Play services client (sign-in, not rebuilt here): with no Google account
// service on this machine, connect() reports a connection at once.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesClient
{
    public interface ConnectionCallbacks
    {
        void onConnected();
        void onDisconnected();
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ConnectionCallbacks callbacks;

    public GooglePlayServicesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        this.callbacks = callbacks;
    }

    /**
     * Calls onConnected at once and never the failure listener; the real connect is asynchronous.
     */
    public void connect() { callbacks.onConnected(); }
}
