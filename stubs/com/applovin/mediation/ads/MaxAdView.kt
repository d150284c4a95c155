// Stand-in for AppLovin MAX (not served here): a blank banner whose every load succeeds.
package com.applovin.mediation.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener

class MaxAdView(adUnitId: String, context: Context) : FrameLayout(context) {
    private var listener: MaxAdViewAdListener? = null
    private var destroyed = false

    fun setListener(listener: MaxAdViewAdListener?) {
        this.listener = listener
    }

    /** Reports onAdLoaded on the main looper to the listener set by then. */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post { if (!destroyed) listener?.onAdLoaded(MaxAd()) }
    }

    fun startAutoRefresh() {}

    fun stopAutoRefresh() {}

    fun destroy() {
        destroyed = true
    }
}
