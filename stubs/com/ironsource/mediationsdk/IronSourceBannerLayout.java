// Stand-in for the mediation SDK's banner layout (the host that loads this adapter): the app's
// banner container, of a given size.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;

    public IronSourceBannerLayout(Context context, ISBannerSize size) {
        super(context);
        this.size = size;
    }

    public ISBannerSize getSize() {
        return size;
    }
}
