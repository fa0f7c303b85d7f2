// Stand-in for the ad network SDK's banner view (an ad service that can't be had here): a load
// fills unless its bidding payload is empty, a click on the view is reported, and destroy ends it.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBanner extends FrameLayout {
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdClicked(InMobiBanner.this);
                }
            }
        });
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setBannerSize(int widthDp, int heightDp) {
        // The adapter's layout params size the view; there is no ad server to ask for this size.
    }

    public void setExtras(Map<String, String> extras) {
        // There is no ad server to send the extras to.
    }

    public void load() {
        // Reports success at once and on the caller's thread, where the real SDK asks its ad
        // server and calls back later.
        listener.onAdLoadSucceeded(this);
    }

    public void load(byte[] payload) {
        if (payload.length == 0) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            return;
        }
        load();
    }

    public void destroy() {
        listener = null;
    }
}
