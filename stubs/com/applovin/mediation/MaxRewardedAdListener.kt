// Stand-in for AppLovin MAX (not served here): the callbacks of a rewarded ad.
package com.applovin.mediation

interface MaxRewardedAdListener : MaxAdListener {
    fun onRewardedVideoStarted(ad: MaxAd)
    fun onRewardedVideoCompleted(ad: MaxAd)
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}
