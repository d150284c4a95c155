// Stand-in for Google Mobile Ads (AdMob, not served here): banner load callbacks.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
