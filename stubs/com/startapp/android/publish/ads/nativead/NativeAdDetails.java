/*
 * Stand-in for one native ad of the ad network (an ad service is not rebuilt here).
 */
package com.startapp.android.publish.ads.nativead;

import android.graphics.Bitmap;
import android.view.View;

public interface NativeAdDetails {

    Bitmap getImageBitmap();

    String getTitle();

    String getDescription();

    String getImageUrl();

    void registerViewForInteraction(View view);
}
