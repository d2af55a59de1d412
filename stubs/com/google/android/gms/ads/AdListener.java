// Stand-in for play-services-ads (not served here): ad events, of which only closing is used.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
