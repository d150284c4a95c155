// Stand-in for AppLovin MAX (not served here): the ad a callback is about.
package com.applovin.mediation

class MaxAd
