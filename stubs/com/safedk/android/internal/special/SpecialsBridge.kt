// Stand-in for SafeDK (not served here): its bridge, which only passes the call on.
package com.safedk.android.internal.special

import com.applovin.mediation.ads.MaxAdView

object SpecialsBridge {
    @JvmStatic
    fun maxAdViewDestroy(adView: MaxAdView) {
        adView.destroy()
    }
}
