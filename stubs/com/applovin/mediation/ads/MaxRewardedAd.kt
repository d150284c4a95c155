// Stand-in for AppLovin MAX (not served here): a rewarded ad that loads at once and rewards when shown.
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

class MaxRewardedAd private constructor(private val adUnitId: String) {
    private var listener: MaxRewardedAdListener? = null

    fun setListener(listener: MaxRewardedAdListener?) {
        this.listener = listener
    }

    /** Reports onAdLoaded on the main looper. */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded(MaxAd(adUnitId)) }
    }

    /** Nothing is displayed; reports displayed, rewarded ("reward", 1) and hidden on the main looper. */
    fun showAd() {
        Handler(Looper.getMainLooper()).post {
            val ad = MaxAd(adUnitId)
            listener?.onAdDisplayed(ad)
            listener?.onUserRewarded(ad, MaxReward("reward", 1))
            listener?.onAdHidden(ad)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(adUnitId: String, activity: Activity): MaxRewardedAd = MaxRewardedAd(adUnitId)
    }
}
