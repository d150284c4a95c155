package com.seltaria.pierecipes

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.dil.pierecipes.R

/**
 * Listener of the MAX banner, which HomeActivity adds to mainLayout with visibility GONE. Once it
 * loads, the banner is shown and the tab bar is lifted by the banner's fixed height.
 */
class MaxBannerListener(private val activity: HomeActivity) : MaxAdViewAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        val mainLayout = activity.findViewById<ViewGroup>(R.id.mainLayout) ?: return
        for (index in 0 until mainLayout.childCount) {
            val child = mainLayout.getChildAt(index)
            if (child is MaxAdView) child.visibility = View.VISIBLE
        }
        val tabLayout = HomeActivity.tabLayout ?: return
        val layoutParams = tabLayout.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, activity.resources.getDimensionPixelSize(R.dimen.banner_height))
        tabLayout.layoutParams = layoutParams
    }

    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdClicked(ad: MaxAd) {}

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
}
