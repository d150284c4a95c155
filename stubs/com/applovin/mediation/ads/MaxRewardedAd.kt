// Stand-in for AppLovin MAX (not served here): a rewarded ad that loads at once and rewards when shown.
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

class MaxRewardedAd private constructor() {
    private var listener: MaxRewardedAdListener? = null

    fun setListener(listener: MaxRewardedAdListener?) {
        this.listener = listener
    }

    /** Reports onAdLoaded on the main looper. */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded(MaxAd()) }
    }

    /** Nothing is displayed; reports displayed, rewarded and hidden on the main looper. */
    fun showAd() {
        Handler(Looper.getMainLooper()).post {
            val ad = MaxAd()
            listener?.onAdDisplayed(ad)
            listener?.onUserRewarded(ad, MaxReward())
            listener?.onAdHidden(ad)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(adUnitId: String, activity: Activity): MaxRewardedAd = MaxRewardedAd()
    }
}
