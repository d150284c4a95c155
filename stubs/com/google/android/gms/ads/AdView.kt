// Stand-in for Google Mobile Ads (AdMob, not served here): a blank banner whose every load succeeds.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adSize: AdSize? = null
    var adListener: AdListener? = null
    private var destroyed = false

    /** Reports onAdLoaded on the main looper to the listener set by then. */
    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post { if (!destroyed) adListener?.onAdLoaded() }
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {
        destroyed = true
    }
}
