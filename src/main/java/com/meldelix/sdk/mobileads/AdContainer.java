/*
 * A plain FrameLayout that banner views hold and that creative adapters show ads into.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that an ad is shown in.
 */
public class AdContainer extends FrameLayout {
    public AdContainer(Context context) {
        super(context);
    }
}
