// Stand-in for AppLovin MAX (not served here): the callbacks of a banner.
package com.applovin.mediation

interface MaxAdViewAdListener : MaxAdListener
