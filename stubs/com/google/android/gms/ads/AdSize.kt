// Stand-in for Google Mobile Ads (AdMob, not served here): a banner size in dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val height: Int) {
    fun getHeightInPixels(context: Context): Int =
        (height * context.resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        /** 50 dp high; the width asked for is not kept. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(50)
    }
}
