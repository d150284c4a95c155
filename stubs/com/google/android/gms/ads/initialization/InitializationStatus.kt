// Stand-in for Google Mobile Ads (AdMob, not served here): the status handed over when setup is done.
package com.google.android.gms.ads.initialization

class InitializationStatus
