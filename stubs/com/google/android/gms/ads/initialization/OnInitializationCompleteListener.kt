// Stand-in for Google Mobile Ads (AdMob, not served here): called when setup is done.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
