// Stand-in for Google Mobile Ads (AdMob, not served here): an ad request without targeting.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
