// Stand-in for AppLovin MAX (not served here): why an ad did not load or show.
package com.applovin.mediation

class MaxError
