// Stand-in for Google Mobile Ads (AdMob, not served here): why an ad did not load.
package com.google.android.gms.ads

class LoadAdError
