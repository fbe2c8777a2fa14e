// Stand-in for the ad service's banner (not rebuilt here): a solid placeholder strip whose load
// always answers its listener with a received ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad
{
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(0xFFF59E0B); // placeholder: the banner
    }

    public void setAdListener(AdListener adListener) { listener = adListener; }

    public void loadAd(AdRequest request)
    {
        // Reports a received ad at once, where the real banner fetches.
        if(listener != null) listener.onReceiveAd(this);
    }
}
