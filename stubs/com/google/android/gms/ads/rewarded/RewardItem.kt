// Stand-in for Google Mobile Ads (AdMob, not served here): the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded

class RewardItem(val type: String)
