// Stand-in for Google Mobile Ads (AdMob, not served here): setup that completes at once.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    /** The listener is called on the main looper. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(InitializationStatus()) }
    }

    /** No ad plays sound here, so the volume is ignored. */
    @JvmStatic
    fun setAppVolume(volume: Float) {}
}
