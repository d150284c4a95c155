/*
 * Hosts the app's main screen. It holds a five-tab bar that swaps fragments in one container, an
 * end-side drawer of app actions, AdMob banner and rewarded ads with AppLovin MAX as the fallback,
 * a Play Billing purchase that turns ads off, a theme picker, and Firebase sign-in with favorites
 * sync. onCreate wires these parts in a fixed order, and the settings field is read only after
 * onCreate assigns it. Ads count as off when either a purchase flag in the "premium" file or a
 * reward timestamp in the "reward" file says so. hasNoAds checks both and gates every banner show
 * and reload. Fragments and other screens navigate through the public open methods.
 */
package com.seltaria.pierecipes

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.dil.pierecipes.R

import com.google.firebase.analytics.ktx.analytics
import app.recipes.AccountFragment
import app.recipes.CategoryFragment
import app.recipes.CategoryItem
import app.recipes.FavoritesFragment
import app.recipes.HomeFragment
import app.recipes.RecipeRepository
import app.recipes.RecipesFragment
import app.recipes.SearchCategoryFragment
import app.recipes.ShoppingCartFragment
import app.recipes.SignInFragment
import app.recipes.ViewIdUtils
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.google.firebase.ktx.Firebase
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.vorlonsoft.android.rate.AppRate
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxRewardedAd
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.safedk.android.internal.special.SpecialsBridge
import com.safedk.android.utils.Logger

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

/**
 * Implements MaxRewardedAdListener so that the MAX rewarded ad prepared in loadRewardedAd reports
 * to the overrides near the end of the class.
 */
@Suppress("DEPRECATION")
class HomeActivity: AppCompatActivity(), MaxRewardedAdListener {
    private lateinit var settings: SharedPreferences
    /**
     * Time in milliseconds of the last back press on the home tab with a single back-stack entry.
     * onBackPressed exits only when the next such press comes within 2000 ms of it.
     */
    private var lastBackPressTime: Long = 0
    private lateinit var billingClient: BillingClient
    /**
     * Holds the latest purchase list delivered to onPurchasesUpdated. It is assigned there before
     * it is read.
     */
    private lateinit var purchasesList: List<Purchase>
    /**
     * Reassigned to the "reward" preferences file each time the reward timestamp is read or
     * written.
     */
    private lateinit var secondarySettings: SharedPreferences
    private var bannerAdView: AdView? = null
    private var maxAdView: MaxAdView? = null
    /**
     * Pixel height of the loaded AdMob banner, used as the tab bar's bottom margin so the bar sits
     * above the banner. Only the AdMob load callback sets it.
     */
    private var bannerHeight = 0
    private var rewardedAd: RewardedAd? = null
    private lateinit var maxRewardedAd: MaxRewardedAd
    /**
     * Counts consecutive MAX rewarded-ad load failures for the backoff in onAdLoadFailed. It is a
     * Double so it feeds straight into pow and min. A successful load resets it.
     */
    private var retryCount: Double = 0.0
    /**
     * showBannerAds does nothing while this is false. hideAds and both reward paths clear it, so a
     * removed banner is not shown again.
     */
    private var bannerLoaded = false
    /**
     * Set in onCreateOptionsMenu. activateTab shows its first item and skips the call while the
     * menu is still null.
     */
    private var menu: Menu? = null
    private var currentTab = 4
    /**
     * Set when onCreate selects a tab because of a launcher shortcut action.
     */
    private var openedFromShortcut = false
    private lateinit var auth: FirebaseAuth
    private lateinit var authListener: FirebaseAuth.AuthStateListener
    private var currentUser: FirebaseUser? = null
    private var drawer: Drawer? = null
    /**
     * Read from the "dayRecipe" intent extra, with 50 when the extra is absent, and passed to
     * HomeFragment as "numDay".
     */
    private var dayNumber = 0
    /**
     * Key of the no-ads flag in the "premium" file and of the favorites string in
     * "myfavoritesnew". timestampKey holds the same text but lives in the separate "reward" file,
     * so the entries do not collide.
     */
    private val favoritesKey: String = "numbers"
    private val timestampKey: String = "numbers"
    /**
     * Filled by onSkuDetailsResponse and keyed by product id. purchaseProduct can start a purchase
     * flow only after its product appears here.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()
    /**
     * Product id of the one-off purchase that removes ads. querySkuDetails requests it, and
     * purchase checks compare it with the first product of each purchase.
     */
    private val noAdsSku = "no_ads_app"
    private val rewardPrefsName = "reward"
    /**
     * Refers to the activity itself. The ContextCompat, Glide, dialog and ad calls in this class
     * go through it.
     */
    private var context: Context = this

    /**
     * Styles the home tab as active, re-shows banners and makes the first menu item visible. It
     * then pops the back stack down to the entry with id 0, which is the home commit made first in
     * setupTabs, and leaves that entry in place. onTabSelected calls it for tab 0, and
     * onBackPressed calls it directly.
     */
    private fun activateTab(tab: TabLayout.Tab) {
        val customView = tab.customView!!
        val textView = customView.findViewById<TextView>(R.id.text)
        textView.setTextColor(ContextCompat.getColor(context, R.color.tabActiveColor))
        val iconView = customView.findViewById<ImageView>(R.id.icon)
        iconView.setColorFilter(ContextCompat.getColor(context, R.color.tabActiveColor))
        showBannerAds()
        menu?.getItem(0)?.isVisible = true
        supportFragmentManager.popBackStack(0, 0)
    }

    /**
     * Builds the end-side drawer. The item positions 0 to 5 drive the click handler below: share,
     * rate, no ads, theme, other apps and write to us. The width is eleven fifteenths of the
     * screen, divided as integers before the density divide. For example, 1080 px at density 3
     * gives 11880 / 15 = 792 px, which becomes 264 dp.
     */
    private fun setupDrawer() {
        val metrics = resources.displayMetrics
        val density = metrics.density
        val screenWidth = metrics.widthPixels
        val drawerWidth = ((screenWidth * 11) / 15) / density
        val typeface = ResourcesCompat.getFont(context, R.font.open_sans)
        drawer = DrawerBuilder()
            .withActivity(this)
            // Without fitsSystemWindows, the drawer stays in the content frame below the action bar.
            .withDrawerLayout(R.layout.material_drawer_fits_not)
            .withDisplayBelowStatusBar(false)
            .withSliderBackgroundColor(ContextCompat.getColor(this, R.color.whiteBackgroundMain))
            .withDrawerGravity(Gravity.END)
            .withCloseOnClick(true)
            .withTranslucentStatusBar(false)
            .withDrawerWidthDp(drawerWidth.toInt())
            .addDrawerItems(
                PrimaryDrawerItem()
                    .withName(R.string.shareApp)
                    .withTypeface(typeface)
                    .withIcon(R.drawable.outline_share_black_24)
                    .withIconTintingEnabled(true)
                    .withIconColorRes(R.color.tintForIcon)
                    .withTextColor(ContextCompat.getColor(this, R.color.text87))
                    .withSelectable(false),
                PrimaryDrawerItem()
                    .withName(R.string.rate_app)
                    .withTypeface(typeface)
                    .withIcon(R.drawable.ic_rate_app)
                    .withIconTintingEnabled(true)
                    .withIconColorRes(R.color.tintForIcon)
                    .withTextColor(ContextCompat.getColor(this, R.color.text87))
                    .withSelectable(false),
                PrimaryDrawerItem()
                    .withName(R.string.buyNoAds)
                    .withTypeface(typeface)
                    .withIcon(R.drawable.ic_off_ads)
                    .withIconTintingEnabled(true)
                    .withIconColorRes(R.color.tintForIcon)
                    .withTextColor(ContextCompat.getColor(this, R.color.text87))
                    .withSelectable(false),
                PrimaryDrawerItem()
                    .withName(R.string.theme)
                    .withTypeface(typeface)
                    .withIcon(R.drawable.ic_theme)
                    .withIconTintingEnabled(true)
                    .withIconColorRes(R.color.tintForIcon)
                    .withTextColor(ContextCompat.getColor(this, R.color.text87))
                    .withSelectable(false),
                PrimaryDrawerItem()
                    .withName(R.string.other_app)
                    .withTypeface(typeface)
                    .withIcon(R.drawable.ic_other_apps)
                    .withIconTintingEnabled(true)
                    .withIconColorRes(R.color.tintForIcon)
                    .withTextColor(ContextCompat.getColor(this, R.color.text87))
                    .withSelectable(false),
                PrimaryDrawerItem()
                    .withName(R.string.writeToUs)
                    .withTypeface(typeface)
                    .withIcon(R.drawable.ic_contact_us)
                    .withIconTintingEnabled(true)
                    .withIconColorRes(R.color.tintForIcon)
                    .withTextColor(ContextCompat.getColor(this, R.color.text87))
                    .withSelectable(false)
            )
            .withOnDrawerListener(object : Drawer.OnDrawerListener {
                // Moves the main layout left by the drawer's visible width so the content slides
                // with the drawer. For a 792 px drawer, slideOffset 0.5 puts the layout at -396 px
                // and slideOffset 1.0 puts it at -792 px.
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    val width = drawerView.width.toFloat()
                    val translation = width * slideOffset
                    findViewById<ConstraintLayout>(R.id.mainLayout).translationX = -translation
                }

                override fun onDrawerOpened(drawerView: View) {}

                override fun onDrawerClosed(drawerView: View) {}
            })
            .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                // Every action except the theme picker first checks for a connected active network
                // and otherwise shows the no-connection snackbar. Returning false leaves the
                // close-on-click setting above in charge of closing the drawer.
                override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>): Boolean {
                    if (position == 2) {
                        val connectivityManager =
                            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                        @Suppress("DEPRECATION")
                        val networkInfo = connectivityManager.activeNetworkInfo
                        if (networkInfo != null && networkInfo.isConnected) {
                            showNoAdsDialog()
                        } else {
                            showMessage(getText(R.string.noInternetConnection) as String)
                        }
                    }
                    if (position == 1) {
                        val connectivityManager =
                            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                        @Suppress("DEPRECATION")
                        val networkInfo = connectivityManager.activeNetworkInfo
                        if (networkInfo != null && networkInfo.isConnected) {
                            // Requests an in-app review. If that request fails, nothing else
                            // happens. If the launched flow fails, the store listing opens
                            // instead, first through the market scheme and, when no app handles
                            // it, through the web page.
                            val reviewManager = ReviewManagerFactory.create(context)
                            val reviewRequest = reviewManager.requestReviewFlow()
                            reviewRequest.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val reviewInfo = task.result
                                    val reviewFlow =
                                        reviewManager.launchReviewFlow(this@HomeActivity, reviewInfo)
                                    reviewFlow.addOnCompleteListener { }
                                    reviewFlow.addOnFailureListener {
                                        try {
                                            startActivitySafely(
                                                this@HomeActivity,
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + this@HomeActivity.packageName)
                                                )
                                            )
                                        } catch (_: ActivityNotFoundException) {
                                            startActivitySafely(
                                                this@HomeActivity,
                                                Intent(
                                                    Intent.ACTION_VIEW, Uri.parse(
                                                        "http://play.google.com/store/apps/details?id=" + this@HomeActivity.packageName
                                                    )
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            showMessage(getText(R.string.noInternetConnection) as String)
                        }
                    }
                    if (position == 3) {
                        showThemeDialog()
                    }
                    if (position == 4) {
                        val connectivityManager =
                            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                        @Suppress("DEPRECATION")
                        val networkInfo = connectivityManager.activeNetworkInfo
                        if (networkInfo != null && networkInfo.isConnected) {
                            // Opens the publisher's store search. It falls back to the developer
                            // web page when no app handles the market scheme.
                            try {
                                startActivitySafely(
                                    this@HomeActivity,
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://search?q=pub:Example Apps")
                                    )
                                )
                            } catch (_: ActivityNotFoundException) {
                                startActivitySafely(
                                    this@HomeActivity, Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
                                    )
                                )
                            }
                        } else {
                            showMessage(getText(R.string.noInternetConnection) as String)
                        }
                    }
                    if (position == 5) {
                        val connectivityManager =
                            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                        @Suppress("DEPRECATION")
                        val networkInfo = connectivityManager.activeNetworkInfo
                        if (networkInfo != null && networkInfo.isConnected) {
                            sendEmail()
                        } else {
                            showMessage(getText(R.string.noInternetConnection) as String)
                        }
                    }
                    if (position == 0) {
                        val connectivityManager =
                            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                        @Suppress("DEPRECATION")
                        val networkInfo = connectivityManager.activeNetworkInfo
                        if (networkInfo != null && networkInfo.isConnected) {
                            shareApp()
                        } else {
                            showMessage(getText(R.string.noInternetConnection) as String)
                        }
                    }
                    return false
                }
            }).build()
        // A selection id of -1 leaves every item unselected, in line with withSelectable(false) on
        // each item. The transparent scrim and 2dp elevation go with the content slide done in
        // onDrawerSlide.
        drawer!!.setSelection(-1L)
        drawer!!.drawerLayout.setScrimColor(ContextCompat.getColor(this, android.R.color.transparent))
        drawer!!.drawerLayout.drawerElevation = resources.getDimension(R.dimen.size2dp)
    }

    /**
     * Shows whichever banner exists and lifts the tab bar by bannerHeight. This happens only while
     * ads are not turned off and a banner has loaded. At most one of maxAdView and bannerAdView is
     * non-null, because the AdMob failure path nulls bannerAdView before creating the MAX view.
     */
    private fun showBannerAds() {
        if (!hasNoAds() && bannerLoaded) {
            maxAdView?.let {
                it.visibility = View.VISIBLE
                val layoutParams = tabLayout!!.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(0, 0, 0, bannerHeight)
                tabLayout!!.layoutParams = layoutParams
            }
            bannerAdView?.let {
                it.visibility = View.VISIBLE
                val layoutParams = tabLayout!!.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(0, 0, 0, bannerHeight)
                tabLayout!!.layoutParams = layoutParams
            }
        }
    }

    /**
     * Records the purchase by writing "1" under favoritesKey in "premium", which makes hasNoAds
     * true. It then hides and destroys both banners and sets the tab bar margin to 0. The view
     * fields keep their references. Clearing bannerLoaded is what stops showBannerAds from showing
     * them again.
     */
    private fun hideAds() {
        settings.edit().putString(favoritesKey, "1").apply()
        maxAdView?.let {
            it.visibility = View.GONE
            SpecialsBridge.maxAdViewDestroy(it)

        }
        bannerAdView?.let {
            it.visibility = View.GONE
            it.destroy()
        }
        val layoutParams = tabLayout!!.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, 0)
        tabLayout!!.layoutParams = layoutParams
        bannerLoaded = false
    }

    /**
     * ACTION_SENDTO with a mailto URI aims the chooser at email apps. If starting it throws
     * ActivityNotFoundException, the exception passes through startActivitySafely and ends in a
     * snackbar.
     */
    private fun sendEmail() {
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            type = "text/plain"
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name_second))
        }
        try {
            startActivitySafely(
                this, Intent.createChooser(
                    emailIntent,
                    getText(R.string.sendMail)
                )
            )
        } catch (_: ActivityNotFoundException) {
            showMessage("There are no email clients installed.")
        }
    }

    /**
     * Creates the billing client, routes purchase updates to onPurchasesUpdated and connects. Only
     * a successful setup triggers the product and purchase queries, so purchaseProduct does
     * nothing until querySkuDetails has answered. onBillingServiceDisconnected does nothing.
     */
    private fun setupBilling() {
        val purchasesUpdateListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                onPurchasesUpdated(
                    billingResult,
                    purchases
                )
            }
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdateListener).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Sets the rate prompt conditions to 2 days after install, 5 launches and a 2-day reminder
     * interval, and starts counting with monitor(). The dialog itself is shown from onBackPressed
     * through showRateDialogIfMeetsConditions. Button choices are only logged.
     */
    private fun showRateDialog() {
        AppRate.with(this)
            .setInstallDays(2)
            .setLaunchTimes(5)
            .setRemindInterval(2)
            .setShowLaterButton(true)
            .setDebug(false)
            .setCancelable(false)
            .setTextRateNow(R.string.rateNow)
            .setTextLater(R.string.rateLater)
            .setTextNever(R.string.rateNever)
            .setOnClickButtonListener { result ->
                logRateResult(result.toInt())
            }
            .monitor()
    }

    /**
     * Only creates the auth listener. onStart registers it and onStop removes it, so favorites
     * sync runs while the activity is started. auth is assigned here, which must happen before
     * onStart and before tab 4 reads auth.currentUser.
     */
    private fun setupFirebaseAuth() {
        auth = FirebaseAuth.getInstance()
        val myFavorites = getSharedPreferences("myfavoritesnew", MODE_PRIVATE)
        val mDatabase = FirebaseDatabase.getInstance().reference
        authListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            onAuthChanged(
                mDatabase,
                myFavorites,
                favoritesKey,
                firebaseAuth
            )
        }
    }

    companion object {
        /**
         * Category items loaded in onCreate and shared through the companion, so every
         * HomeActivity instance sees the last list loaded. openRecipe indexes into it.
         */
        var recipes: ArrayList<CategoryItem> = ArrayList()
        /**
         * Assigned in setupTabs. The private setter lets other classes read the tab bar, but only
         * this class can replace it.
         */
        var tabLayout: TabLayout? = null
            private set

        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * The tabs in order are 0 home, 1 favorites, 2 search, 3 shopping cart and 4 profile.
     * onTabSelected, onBackPressed and the shortcut handling in onCreate rely on these indices.
     */
    private fun setupTabs() {
        // All five tabs are added before the listener is attached, so adding them fires no
        // selection callback. TabLayout selects the first tab added, and the home tab is colored
        // active by hand below to match.
        tabLayout = findViewById(R.id.tabs)
        tabLayout!!.addTab(tabLayout!!.newTab())
        tabLayout!!.addTab(tabLayout!!.newTab())
        tabLayout!!.addTab(tabLayout!!.newTab())
        tabLayout!!.addTab(tabLayout!!.newTab())
        tabLayout!!.addTab(tabLayout!!.newTab())
        val customViewHome = View.inflate(context, R.layout.custom_tab, null)
        val tvHome = customViewHome.findViewById<TextView>(R.id.text)
        tvHome.setText(R.string.textHome)
        val ivHome = customViewHome.findViewById<ImageView>(R.id.icon)
        Glide.with(context)
            .load(R.drawable.ic_home_tabbar)
            .apply(RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(ivHome)
        tvHome.setTextColor(ContextCompat.getColor(context, R.color.tabActiveColor))
        ivHome.setColorFilter(ContextCompat.getColor(context, R.color.tabActiveColor))
        tabLayout!!.getTabAt(0)!!.customView = customViewHome
        val customViewFavorites = View.inflate(context, R.layout.custom_tab, null)
        val tvFavorites = customViewFavorites.findViewById<TextView>(R.id.text)
        tvFavorites.setText(R.string.textFavMain)
        val ivFavorites = customViewFavorites.findViewById<ImageView>(R.id.icon)
        Glide.with(context)
            .load(R.drawable.ic_favorites_tabbar).apply(RequestOptions().fitCenter())
            .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(ivFavorites)
        ivFavorites.setColorFilter(
            ContextCompat.getColor(
                context,
                R.color.iconOnNavigationBar
            )
        )
        tabLayout!!.getTabAt(1)!!.customView = customViewFavorites
        val customViewSearch = View.inflate(context, R.layout.custom_tab, null)
        val tvSearch = customViewSearch.findViewById<TextView>(R.id.text)
        tvSearch.setText(R.string.titleSearch)
        val ivSearch = customViewSearch.findViewById<ImageView>(R.id.icon)
        Glide.with(context)
            .load(R.drawable.ic_search_tabbar)
            .apply(RequestOptions().dontAnimate().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(ivSearch)
        ivSearch.setColorFilter(ContextCompat.getColor(context, R.color.iconOnNavigationBar))
        tabLayout!!.getTabAt(2)!!.customView = customViewSearch
        val customViewShopping = View.inflate(context, R.layout.custom_tab, null)
        val tvShopping = customViewShopping.findViewById<TextView>(R.id.text)
        tvShopping.setText(R.string.textCart)
        val ivShopping = customViewShopping.findViewById<ImageView>(R.id.icon)
        Glide.with(context)
            .load(R.drawable.ic_shopping_tabbar)
            .apply(RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(ivShopping)
        ivShopping.setColorFilter(ContextCompat.getColor(context, R.color.iconOnNavigationBar))
        tabLayout!!.getTabAt(3)!!.customView = customViewShopping
        val customViewProfile = View.inflate(context, R.layout.custom_tab, null)
        val tvProfile = customViewProfile.findViewById<TextView>(R.id.text)
        tvProfile.setText(R.string.textProfile)
        val ivProfile = customViewProfile.findViewById<ImageView>(R.id.icon)
        Glide.with(context)
            .load(R.drawable.ic_profile_tabbar)
            .apply(RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(ivProfile)
        ivProfile.setColorFilter(ContextCompat.getColor(context, R.color.iconOnNavigationBar))
        tabLayout!!.getTabAt(4)!!.customView = customViewProfile
        // The home fragment is created once here and captured by the listener below, which reuses
        // it when no fragment tagged "home" is found. Its commit is the first back-stack entry,
        // the one that activateTab and setNightMode pop back to.
        val homeFragment = HomeFragment()
        val args = Bundle()
        args.putInt("numDay", dayNumber)
        homeFragment.arguments = args
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, homeFragment, "home")
            .addToBackStack("home").commit()
        // Tab 0 reuses the fragment tagged "home" when it exists. Tabs 1 to 3 build a new fragment
        // on each selection. Tab 4 shows SignInFragment or AccountFragment depending on the
        // current Firebase user. Tabs 1 to 4 add no back-stack entry, so a back press from them
        // goes through onBackPressed to tab 0.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                if (position == 0) {
                    activateTab(tab)
                    currentTab = 4
                    if (supportFragmentManager.findFragmentByTag("home") != null) {
                        supportFragmentManager.beginTransaction().replace(
                            R.id.container,
                            supportFragmentManager.findFragmentByTag("home")!!
                        )
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commit()
                    } else {
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, homeFragment, "home")
                            .addToBackStack("home")
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commit()
                    }
                }
                if (position == 1) {
                    highlightTab(tab)
                    currentTab = 4
                    val favoritesFragment = FavoritesFragment()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, favoritesFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit()
                }
                if (position == 2) {
                    highlightTab(tab)
                    val searchCategoryFragment = SearchCategoryFragment()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, searchCategoryFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit()
                }
                if (position == 3) {
                    highlightTab(tab)
                    val shoppingCartFragment = ShoppingCartFragment()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, shoppingCartFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit()
                }
                if (position == 4) {
                    highlightTab(tab)
                    if (auth.currentUser == null) {
                        supportFragmentManager.beginTransaction().replace(
                            R.id.container,
                            SignInFragment()
                        )
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit()
                    } else {
                        supportFragmentManager.beginTransaction().replace(
                            R.id.container,
                            AccountFragment()
                        )
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit()
                    }
                }
            }

            // TabLayout calls this for the old tab before onTabSelected colors the new one, so the
            // old tab returns to the navigation-bar color first.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView!!
                val textView = customView.findViewById<TextView>(R.id.text)
                textView.setTextColor(ContextCompat.getColor(context, R.color.iconOnNavigationBar))
                val imageView = customView.findViewById<ImageView>(R.id.icon)
                imageView.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.iconOnNavigationBar
                    )
                )
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Used for tabs 1 to 4. Unlike activateTab, it does not pop the back stack.
     */
    private fun highlightTab(tab: TabLayout.Tab) {
        showBannerAds()
        val customView = tab.customView!!
        val textView = customView.findViewById<TextView>(R.id.text)
        textView.setTextColor(ContextCompat.getColor(context, R.color.tabActiveColor))
        val iconView = customView.findViewById<ImageView>(R.id.icon)
        iconView.setColorFilter(ContextCompat.getColor(context, R.color.tabActiveColor))
    }

    /**
     * Shows a short snackbar on mainLayout. The network, purchase and share messages in this class
     * all go through it.
     */
    private fun showMessage(message: String) {
        val mainLayout = findViewById<ConstraintLayout>(R.id.mainLayout)
        Snackbar.make(mainLayout!!, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Pops back to the home entry, applies the mode and saves it under "mode" in "dark_theme".
     * onCreate applies that saved value before super.onCreate on the next start. AppCompat
     * recreates active activities when the default mode actually changes.
     */
    private fun setNightMode(mode: Int) {
        supportFragmentManager.popBackStack(0, 0)
        AppCompatDelegate.setDefaultNightMode(mode)
        val editor =
            this.getSharedPreferences("dark_theme", MODE_PRIVATE).edit()
        editor.putInt("mode", mode).apply()
    }

    /**
     * Offers two ways to remove ads. A checked radioChoosed means the purchase, and otherwise
     * onNoAdsConfirm takes the rewarded-ad route. The no-title feature is requested before
     * setContentView, which is when Window accepts feature requests.
     */
    private fun showNoAdsDialog() {
        val adsDialog = Dialog(context)
        adsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        adsDialog.window!!.setBackgroundDrawableResource(R.drawable.transparent)
        adsDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        adsDialog.setContentView(R.layout.dialog_no_ads)
        adsDialog.setCancelable(true)
        val buttonCancel = adsDialog.findViewById<Button>(R.id.buttonCancel)
        val buttonOk = adsDialog.findViewById<Button>(R.id.buttonOk)
        val radioChoosed = adsDialog.findViewById<RadioButton>(R.id.radioChoosed)
        buttonCancel.setOnClickListener { v: View ->  dismissDialog(adsDialog, v) }
        buttonOk.setOnClickListener { v: View ->  onNoAdsConfirm(radioChoosed, adsDialog, v) }
        adsDialog.show()
    }

    private fun dismissDialog(adsDialog: Dialog, v: View) {
        adsDialog.dismiss()
    }

    /**
     * A checked radioChoosed starts the purchase flow, which does nothing while product details
     * are not cached. Otherwise a rewarded ad is loaded, unless a reward from the last 24 hours is
     * still active; in that case the user is told ads are already off. The dialog closes either
     * way.
     */
    private fun onNoAdsConfirm(radioChoosed: RadioButton, adsDialog: Dialog, v: View) {
        if (radioChoosed.isChecked) {
            purchaseProduct(noAdsSku)
            adsDialog.dismiss()
        } else {
            if (!isRewardActive()) {
                loadRewardedAd()
            } else {
                showMessage(getText(R.string.alreadyHaveNoAds) as String)
            }
            adsDialog.dismiss()
        }
    }

    /**
     * Applies only on Android 13 and later while POST_NOTIFICATIONS is not granted. Because &&
     * short-circuits, shouldAskNotification and its launch counter advance only in that case.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED && shouldAskNotification()) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
    }

    /**
     * Counts launches in "isAskNotification". It returns true when the count read at entry is at
     * least 4 and at least five days have passed since the saved time; a missing time counts as
     * five days. From a fresh install, the stored counts go 2, 3 and 4. The fourth call sees 4 + 1
     * = 5 with no saved time, returns true, resets the count to 0 and saves now. The next true
     * needs five more calls and five more days.
     */
    private fun shouldAskNotification(): Boolean {
        val myPreferences = getSharedPreferences("isAskNotification", MODE_PRIVATE)
        val numStartsMin = 5
        val daysMin = 5L
        val timeNow = System.currentTimeMillis()
        var numStarts = if (myPreferences.contains("starts")) {
            myPreferences.getInt("starts", 0)
        } else {
            1
        }
        val daysNumber = if (myPreferences.contains("days")) {
            val days = myPreferences.getString("days", "")!!
            if (days.length > 1) {
                val dateStart = days.toLong()
                timeNow - dateStart
            } else {
                TimeUnit.DAYS.toMillis(daysMin)
            }
        } else {
            TimeUnit.DAYS.toMillis(daysMin)
        }
        val editor = myPreferences.edit()
        numStarts++
        val result: Boolean
        if (numStarts >= numStartsMin && daysNumber >= TimeUnit.DAYS.toMillis(daysMin)) {
            result = true
            numStarts = 0
            editor.putString("days", System.currentTimeMillis().toString())
            editor.apply()
        } else {
            result = false
        }
        editor.putInt("starts", numStarts)
        editor.apply()
        return result
    }

    /**
     * Returns true when "premium" holds any non-empty string under favoritesKey. hideAds writes
     * "1" there, and the purchase checks write "" when no purchase is found. Failing that, it
     * returns true while a reward is active. For example, an empty flag with a reward saved 3
     * hours ago gives true, and the same state after 24 hours gives false.
     */
    private fun hasNoAds(): Boolean {
        var purchased = if (settings.contains(favoritesKey)) {
            settings.getString(
                favoritesKey, ""
            )
        } else {
            ""
        }
        if (purchased!!.isEmpty() && isRewardActive()) {
            purchased = "1"
        }
        return purchased!!.isNotEmpty()
    }

    /**
     * Reads the reward start, saved as a millisecond string in the "reward" file. A string of one
     * character or less, including a missing entry, means no reward. A reward saved at time T
     * stays active while the elapsed time is under 86,400,000 ms, that is, until T plus one day.
     */
    private fun isRewardActive(): Boolean {
        val now = System.currentTimeMillis()
        secondarySettings =
            getSharedPreferences(rewardPrefsName, MODE_PRIVATE)
        val time = if (secondarySettings.contains(timestampKey)) {
            secondarySettings.getString(
                timestampKey, ""
            )!!
        } else {
            ""
        }
        var active = false
        if (time.length > 1) {
            val timestamp = time.toLong()
            val duration = now - timestamp
            active = duration < TimeUnit.DAYS.toMillis(1)
        }
        return active
    }

    /**
     * Left-pads with zeros toward six characters, adding at most five. "42" becomes "000042", and
     * "1234567" comes back unchanged. onCreate pads both the incoming recipe number and each
     * catalog number, so values that differ only in leading zeros compare equal.
     */
    fun padNumber(integerString: String): String {
        var newNumber = integerString
        if (newNumber.length < 6) {
            newNumber = "0$newNumber"
        }
        if (newNumber.length < 6) {
            newNumber = "0$newNumber"
        }
        if (newNumber.length < 6) {
            newNumber = "0$newNumber"
        }
        if (newNumber.length < 6) {
            newNumber = "0$newNumber"
        }
        if (newNumber.length < 6) {
            newNumber = "0$newNumber"
        }
        return newNumber
    }

    private fun showThemeDialog() {
        val darkDialog = Dialog(context)
        darkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        darkDialog.window!!.setBackgroundDrawableResource(R.drawable.transparent)
        darkDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        darkDialog.setContentView(R.layout.dialog_dark_theme)
        darkDialog.setCancelable(true)
        val buttonCancel = darkDialog.findViewById<Button>(R.id.buttonCancel)
        val buttonOk = darkDialog.findViewById<Button>(R.id.buttonOk)
        val radioOn = darkDialog.findViewById<RadioButton>(R.id.radioOn)
        val radioOff = darkDialog.findViewById<RadioButton>(R.id.radioOff)
        val radioDefault = darkDialog.findViewById<RadioButton>(R.id.radioDefault)
        val myDarkTheme = this.getSharedPreferences("dark_theme", MODE_PRIVATE)
        // The system option is checked when no choice has been saved. setNightMode writes only
        // MODE_NIGHT_FOLLOW_SYSTEM, MODE_NIGHT_NO and MODE_NIGHT_YES.
        val mode = if (myDarkTheme.contains("mode")) {
            myDarkTheme.getInt("mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        } else {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        // Pre-checks the radio for the saved mode, so pressing OK without a change re-applies that
        // same mode.
        when (mode) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> radioDefault.isChecked = true
            AppCompatDelegate.MODE_NIGHT_NO -> radioOff.isChecked = true
            AppCompatDelegate.MODE_NIGHT_YES -> radioOn.isChecked = true
        }
        buttonCancel.setOnClickListener { v: View -> dismissThemeDialog(darkDialog, v) }
        buttonOk.setOnClickListener { v: View ->
            onThemeConfirm(
                radioOn,
                darkDialog,
                radioOff,
                radioDefault,
                v
            )
        }
        darkDialog.show()
    }

    /**
     * Applies the first checked option in the order default, on, off. With no option checked, the
     * dialog stays open.
     */
    private fun onThemeConfirm(
        radioOn: RadioButton,
        darkDialog: Dialog,
        radioOff: RadioButton,
        radioDefault: RadioButton,
        v: View
    ) {
        if (radioDefault.isChecked) {
            darkDialog.dismiss()
            setNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        } else if (radioOn.isChecked) {
            darkDialog.dismiss()
            setNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else if (radioOff.isChecked) {
            darkDialog.dismiss()
            setNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    private fun dismissThemeDialog(darkDialog: Dialog, v: View) {
        darkDialog.dismiss()
    }

    /**
     * Passes the screen width in dp to the anchored adaptive size. For example, 1080 px at density
     * 2.75 gives 392.7, which truncates to 392 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        val adWidth = (widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * When an AdMob rewarded ad is loaded, it shows the ad and leaves the reward to
     * onRewardEarned. When none is loaded, as on the MAX path after an AdMob failure, it saves now
     * as the reward start, removes both banners and the tab bar margin, and shows the ads-off
     * message. That gives one day without banners through isRewardActive.
     */
    private fun showRewardOrDisableAds() {
        if (rewardedAd != null) {
            rewardedAd?.show(this@HomeActivity) {
                onRewardEarned(it)
            }
        } else {
            val now = System.currentTimeMillis()
            secondarySettings =
                getSharedPreferences(rewardPrefsName, MODE_PRIVATE)
            secondarySettings.edit().putString(timestampKey, now.toString()).apply()
            maxAdView?.let {
                it.visibility = View.GONE
                SpecialsBridge.maxAdViewDestroy(it)
            }
            bannerAdView?.let {
                it.visibility = View.GONE
                it.destroy()
            }
            val layoutParams = tabLayout!!.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 0)
            tabLayout!!.layoutParams = layoutParams
            bannerLoaded = false
            showMessage(getString(R.string.adsOff))
        }
    }

    /**
     * Starts the one-day ad-free period only for the reward types "coins" and "reward"; any other
     * type changes nothing. The teardown matches the else branch of showRewardOrDisableAds.
     */
    private fun onRewardEarned(rewardItem: RewardItem) {
        if (rewardItem.type == "coins" || rewardItem.type == "reward") {
            val now = System.currentTimeMillis()
            secondarySettings =
                getSharedPreferences(rewardPrefsName, MODE_PRIVATE)
            secondarySettings.edit().putString(timestampKey, now.toString()).apply()
            maxAdView?.let {
                it.visibility = View.GONE
                SpecialsBridge.maxAdViewDestroy(it)
            }
            bannerAdView?.let {
                it.visibility = View.GONE
                it.destroy()
            }
            val layoutParams = tabLayout!!.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 0)
            tabLayout!!.layoutParams = layoutParams
            bannerLoaded = false
            showMessage(getString(R.string.adsOff))
        }
    }

    /**
     * Prepares the MAX rewarded ad with this activity as its listener, then tries AdMob first. A
     * successful AdMob load shows the ad at once. An AdMob failure clears rewardedAd and loads the
     * MAX ad, whose onAdLoaded shows it and whose onUserRewarded ends in showRewardOrDisableAds.
     */
    private fun loadRewardedAd() {
        maxRewardedAd = MaxRewardedAd.getInstance(getString(R.string.appLovinReward), this)
        maxRewardedAd.setListener(this)
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this@HomeActivity, getString(R.string.reward_ad), adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@HomeActivity.rewardedAd = rewardedAd
                    if (this@HomeActivity.rewardedAd != null) {
                        showRewardOrDisableAds()
                    }
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@HomeActivity.rewardedAd = null
                    maxRewardedAd.loadAd()
                }
            })
    }

    /**
     * Shares the invitation text plus the store link as plain text, with an HTML variant for apps
     * that read EXTRA_HTML_TEXT. The "share_app" analytics event is logged before the chooser
     * starts, so it is recorded even when starting the chooser fails.
     */
    private fun shareApp() {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            val invitationMessage = getText(R.string.invitation_message).toString() + "\n\n"
            putExtra(
                Intent.EXTRA_TEXT,
                "${invitationMessage}http://play.google.com/store/apps/details?id=$packageName"
            )
            @Suppress("DEPRECATION")
            putExtra(
                Intent.EXTRA_HTML_TEXT, Html.fromHtml(
                    "<p><b>" + invitationMessage + "</b></p>" + "<a> http://play.google.com/store/apps/details?id=" + packageName + "</a>"
                )
            )
            putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name_second))
        }
        val firebaseAnalytics = Firebase.analytics
        try {
            val parameters = Bundle()
            parameters.putString(FirebaseAnalytics.Param.ITEM_ID, "share_app")
            parameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app")
            firebaseAnalytics.logEvent("share_app", parameters)
            startActivitySafely(this,
                Intent.createChooser(
                    sendIntent,
                    getText(R.string.invitation_title)
                )
            )
        } catch (_: ActivityNotFoundException) {
            showMessage(getText(R.string.textShareError) as String)
        }
    }

    /**
     * Acts only when the code is OK and the list is non-null, so cancellations and errors change
     * nothing. Each purchase is acknowledged. If any purchase's first product is the no-ads
     * product in PURCHASED state, hideAds sets the flag; otherwise the flag is cleared to an empty
     * string. A pending no-ads purchase therefore clears the flag until a later update reports it
     * as purchased.
     */
    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            querySkuDetails()
            for (purchase in purchases) {
                acknowledgePurchase(purchase)
            }
            purchasesList = purchases
            val size = purchasesList.size
            var hasNoAds = false
            for (i in 0 until size) {
                val purchase = purchasesList[i]
                // Only the first product of each purchase is compared.
                val sku = purchase.skus[0].toString()
                if (TextUtils.equals(noAdsSku, sku)
                    && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                ) {
                    hideAds()
                    hasNoAds = true
                }
            }
            if (!hasNoAds) {
                settings.edit().putString(favoritesKey, "").apply()
            }
        }
    }

    /**
     * Skips pending purchases and purchases already acknowledged. The acknowledgement result goes
     * to onAcknowledged, which does nothing with it.
     */
    fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED
            && !purchase.isAcknowledged
        ) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                onAcknowledged(it)
            }
        }
    }

    /**
     * Launches the purchase flow only when details for skuId were cached by onSkuDetailsResponse;
     * otherwise the call does nothing.
     */
    private fun purchaseProduct(skuId: String) {
        if (skuDetailsMap[skuId] != null) {
            val purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(
                skuDetailsMap[skuId]!!
            ).build()
            billingClient.launchBillingFlow(this@HomeActivity, purchaseParams)
        }
    }

    /**
     * The AdMob banner is tried first; if it fails to load, it is replaced by a MAX banner. The
     * view starts GONE and becomes visible only after a load, anchored to the bottom of the
     * parent. The ad unit and size are set before loadAd, as AdMob requires.
     */
    private fun loadBannerAd() {
        // onCreate calls this directly and again once MobileAds is set up: one banner is enough.
        if (bannerAdView != null || maxAdView != null) return
        val mainLayout = findViewById<ConstraintLayout>(R.id.mainLayout)
        bannerAdView = AdView(this@HomeActivity)
        // ConstraintSet connects views by id, so the new view needs an id before the constraints
        // below are set.
        bannerAdView!!.id = ViewIdUtils.generateViewId()
        if (mainLayout != null) {
            mainLayout.addView(bannerAdView)
            val constraintSet = ConstraintSet()
            constraintSet.clone(mainLayout)
            constraintSet.connect(bannerAdView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(bannerAdView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
            constraintSet.connect(bannerAdView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
            constraintSet.applyTo(mainLayout)
            bannerAdView!!.adUnitId = getString(R.string.banner_home)
            bannerAdView!!.adSize = getAdSize()
            bannerAdView!!.visibility = View.GONE
            // With ads off, the banner stays created, attached and GONE, and it is not loaded
            // here.
            if (!hasNoAds()) {
                val adRequest = AdRequest.Builder().build()
                bannerAdView!!.loadAd(adRequest)
                bannerAdView!!.adListener = object : AdListener() {
                    // Lifts the tab bar by the banner's pixel height so the bar is not covered.
                    // Setting bannerLoaded lets showBannerAds show the banner again after tab
                    // changes.
                    override fun onAdLoaded() {
                        bannerLoaded = true
                        bannerHeight = bannerAdView!!.adSize!!.getHeightInPixels(context)
                        bannerAdView!!.visibility = View.VISIBLE
                        val adParams = tabLayout!!.layoutParams as ConstraintLayout.LayoutParams
                        adParams.setMargins(0, 0, 0, bannerHeight)
                        tabLayout!!.layoutParams = adParams
                        if (bannerAdView!!.visibility == View.INVISIBLE && openedFromShortcut) {
                            openedFromShortcut = false
                            showBannerAds()
                        }
                    }

                    // Replaces the failed AdMob view with a MAX banner at the same anchor, sized
                    // by the banner_height dimension. Nulling bannerAdView keeps a single banner
                    // field set, and the MAX view's events go to a MaxBannerListener built with
                    // this activity.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mainLayout.removeView(bannerAdView)
                        bannerAdView = null
                        maxAdView =
                            MaxAdView(getString(R.string.appLovinBanner), context)
                        maxAdView!!.id = ViewIdUtils.generateViewId()
                        val height = resources.getDimensionPixelSize(R.dimen.banner_height)
                        maxAdView!!.layoutParams =
                            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
                        mainLayout.addView(maxAdView)
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(mainLayout)
                        constraintSet.connect(
                            maxAdView!!.id,
                            ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM,
                            0
                        )
                        constraintSet.connect(maxAdView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
                        constraintSet.connect(maxAdView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
                        constraintSet.applyTo(mainLayout)
                        maxAdView!!.visibility = View.GONE
                        if (!hasNoAds()) {
                            maxAdView!!.loadAd()
                            maxAdView!!.setListener(
                                MaxBannerListener(this@HomeActivity)
                            )
                        }
                        super.onAdFailedToLoad(adError)
                    }
                }
            }
        }
    }

    private fun onMobileAdsInitialized(
        initializationStatus: InitializationStatus
    ) {
        // The initialization status is not inspected; any completion leads to loadBannerAd.
        loadBannerAd()
    }

    /**
     * Only a failure is handled, by logging the task's exception; the token itself is not used
     * here.
     */
    private fun onFcmTokenResult(task: Task<*>) {
        if (!task.isSuccessful) {
            Log.w("", "Fetching FCM registration token failed", task.exception)
            return
        }
    }

    /**
     * Starts nothing unless an update is available, the flexible type is allowed and staleness is
     * known. For example, a null staleness or a staleness of 2 returns without action. The flow
     * reports back with request code 0 from onCreate.
     */
    private fun onAppUpdateInfo(
        appUpdateManager: AppUpdateManager,
        activity: HomeActivity,
        myRequestCode: Int,
        appUpdateInfo: AppUpdateInfo
    ) {
        val updateAvailability = appUpdateInfo.updateAvailability()
        if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                val stalenessDays = appUpdateInfo.clientVersionStalenessDays()
                // A staleness of 3 days or more starts the flexible update.
                if (stalenessDays != null && stalenessDays.toInt() >= 3) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        activity,
                        myRequestCode
                    )
                }
            }
        }
    }

    /**
     * Caches each returned product's details under its product id, replacing any earlier entry for
     * that id. A non-OK code leaves the map as it was.
     */
    private fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            for (skuDetails in skuDetailsList!!) {
                val sku = skuDetails.sku
                skuDetailsMap[sku] = skuDetails
            }
        }
    }

    /**
     * Synchronously reads cached in-app purchases after billing setup and applies the same rule as
     * onPurchasesUpdated, using the first product only. A PURCHASED no-ads purchase calls hideAds;
     * otherwise the flag is cleared. Nothing is acknowledged here.
     */
    private fun queryPurchases() {
        val purchaseResult = billingClient.queryPurchases(
            BillingClient.SkuType.INAPP
        )
        val purchasesLists = purchaseResult.purchasesList!!
        var hasNoAds = false
        for (purchase in purchasesLists) {
            val sku = purchase.skus[0].toString()
            if (TextUtils.equals(noAdsSku, sku)
                && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
            ) {
                hideAds()
                hasNoAds = true
            }
        }
        if (!hasNoAds) {
            settings.edit().putString(favoritesKey, "").apply()
        }
    }

    /**
     * Requests only the no-ads product, as an in-app type. The answer arrives asynchronously in
     * onSkuDetailsResponse. It runs after billing setup and again after each successful purchase
     * update.
     */
    fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add(noAdsSku)
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(
                billingResult,
                skuDetailsList
            )
        }
    }

    /**
     * The favoritesKey parameter shadows the field with the same value. This runs only for a
     * signed-in user, and keepSynced keeps Favorites/<uid> cached locally. When dataSnapshot.value
     * gives a non-empty string, it overwrites the local favorites. Otherwise, an existing local
     * copy is passed to mFavoriteFor.setValue.
     */
    private fun onAuthChanged(
        mDatabase: DatabaseReference,
        myFavorites: SharedPreferences,
        favoritesKey: String,
        firebaseAuth: FirebaseAuth
    ) {
        currentUser = firebaseAuth.currentUser
        if (currentUser != null) {
            val mFavorite = mDatabase.child("Favorites")
            val mFavoriteFor = mFavorite.child(currentUser!!.uid)
            mFavoriteFor.keepSynced(true)
            mFavoriteFor.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value != null && dataSnapshot.value.toString().isNotEmpty()) {
                        val text = dataSnapshot.value.toString()
                        myFavorites.edit().putString(favoritesKey, text).apply()
                    } else {
                        if (myFavorites.contains(favoritesKey)) {
                            val favorites = myFavorites.getString(
                                favoritesKey, ""
                            )
                            // The local copy written here comes back through this same listener.
                            // When that copy is non-empty, it takes the first branch and is stored
                            // locally unchanged.
                            mFavoriteFor.setValue(favorites)
                        }
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }
    }

    private fun logRateResult(result: Int) {
        // Logs the rate dialog's button code with the class name as the tag.
        Log.d(HomeActivity::class.java.name, result.toString())
    }

    private fun onAcknowledged(billingResult: BillingResult) {
    }

    /**
     * Order matters here. dayNumber is read before setupTabs builds HomeFragment with it. settings
     * is assigned before setupBilling and loadBannerAd can reach hasNoAds. auth exists before the
     * shortcut selection can reach tab 4. recipes is loaded before the recipe-number matching
     * below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The mode saved by setNightMode is in force before the first screen draws.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences("dark_theme", MODE_PRIVATE)
            .getInt("mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        requestNotificationPermission()
        dayNumber = intent.getIntExtra("dayRecipe", 50)
        setupTabs()
        recipes = RecipeRepository(context).loadCategories()
        settings = getSharedPreferences("premium", MODE_PRIVATE)
        MobileAds.initialize(this) {
            status: InitializationStatus ->  onMobileAdsInitialized(
                status
            )
        }
        // Sets the ad audio volume to 0.1 on the SDK's scale of 0 to 1.
        MobileAds.setAppVolume(0.1f)
        setupBilling()
        loadBannerAd()
        showRateDialog()
        setupFirebaseAuth()
        setupDrawer()
        // A launcher shortcut's intent action picks the starting tab: "favorites" selects tab 1
        // and "shoppingCart" selects tab 3, through onTabSelected as a tap would.
        if ("favorites" == intent.action) {
            openedFromShortcut = true
            tabLayout!!.getTabAt(1)!!.select()
        } else if ("shoppingCart" == intent.action) {
            openedFromShortcut = true
            tabLayout!!.getTabAt(3)!!.select()
        }
        FirebaseMessaging.getInstance()
            .token.addOnCompleteListener { task ->
                onFcmTokenResult(
                    task
                )
            }
        val data: CharSequence = intent.getStringExtra("numOpenRecipe") ?: ""
        if (data.length > 0) {
            // the first character is replaced by "0" before matching
            val toPadNumber = data.replaceRange(0, 1, "0").toString()
            // For example, "7042" becomes "0042" and then pads to "000042", which matches a
            // catalog item whose number 42 pads to the same string. The loop does not stop at a
            // match, so each matching item is opened.
            val padNumber = padNumber(toPadNumber)
            for (i in recipes.indices) {
                val recipeToOpen = padNumber(
                    recipes[i].number.toString()
                )
                if (recipeToOpen == padNumber) {
                    // Sets the interstitial counter in "openstointerstitial" to the remote value
                    // plus one; a remote value of 3 stores 4 under "numbers". Remote config
                    // returns 0 for an unset key, which stores 1.
                    val opensCount = Firebase.remoteConfig
                        .getLong("numbersOfRecipesToInterstitial").toInt() + 1
                    val interstitialSettings = getSharedPreferences(
                        "openstointerstitial", MODE_PRIVATE
                    ).edit()
                    interstitialSettings.putInt("numbers", opensCount)
                    interstitialSettings.apply()
                    openRecipe(recipes[i].index)
                }
            }
        }
        // --------- Start In-App Update Manager
        val appUpdateManager = AppUpdateManagerFactory.create(context)
        val requestCode = 0
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // The update check runs once per onCreate, and only a successful info task reaches
        // onAppUpdateInfo.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            onAppUpdateInfo(
                appUpdateManager,
                this@HomeActivity,
                requestCode,
                appUpdateInfo
            )
        }
    }

    override fun onDestroy() {
        // setupBilling in onCreate has assigned billingClient by this point. Only the banner view
        // that exists is destroyed.
        billingClient.endConnection()
        bannerAdView?.destroy()
        maxAdView?.let {
            SpecialsBridge.maxAdViewDestroy(it)

        }
        super.onDestroy()
    }

    override fun onPause() {
        // Pauses AdMob and stops MAX refresh while the activity is not in the foreground, and
        // onResume undoes both.
        bannerAdView?.pause()
        maxAdView?.stopAutoRefresh()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        bannerAdView?.resume()
        maxAdView?.startAutoRefresh()
    }

    override fun onStart() {
        super.onStart()
        // Firebase calls a newly added listener with the current state, so a signed-in user's
        // favorites sync starts on each start.
        auth.addAuthStateListener(authListener)
    }

    override fun onStop() {
        super.onStop()
        auth.removeAuthStateListener(authListener)
    }

    override fun onRewardedVideoStarted(maxAd: MaxAd) {}

    override fun onRewardedVideoCompleted(maxAd: MaxAd) {}

    /**
     * Grants the reward on the MAX path. MAX loads follow an AdMob failure that set rewardedAd to
     * null, so showRewardOrDisableAds takes its branch that saves the reward time and removes the
     * banners.
     */
    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        retryCount++
        showRewardOrDisableAds()
    }

    /**
     * Shows the MAX rewarded ad as soon as it loads and resets the backoff counter.
     */
    override fun onAdLoaded(maxAd: MaxAd) {
        retryCount = 0.0
        maxRewardedAd.showAd()
    }

    override fun onAdDisplayed(maxAd: MaxAd) {}

    override fun onAdHidden(maxAd: MaxAd) {}

    override fun onAdClicked(maxAd: MaxAd) {}

    /**
     * Retries after 2^min(6, retryCount) seconds. Failures 1, 2 and 3 wait 2, 4 and 8 seconds, and
     * from the sixth failure on the wait stays at 64 seconds.
     */
    override fun onAdLoadFailed(s: String, maxError: MaxError) {
        retryCount++
        val retryDelay = TimeUnit.SECONDS.toMillis(
            2.0.pow(
                min(
                    6.0,
                    retryCount
                )
            ).toLong()
        )
        val handler = Handler()
        handler.postDelayed({ reloadMaxRewardedAd() }, retryDelay)
    }

    private fun reloadMaxRewardedAd() {
        maxRewardedAd.loadAd()
    }

    /**
     * A display failure triggers another load, and onAdLoaded then shows the new ad straight away.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        maxRewardedAd.loadAd()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action_drawer item opens the end drawer; other items go to the default handling.
        if (item.itemId == R.id.action_drawer) {
            openDrawer()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun openDrawer() {
        // Opens the same drawer as the menu item. setupDrawer assigns drawer in onCreate.
        drawer!!.openDrawer()
    }

    /**
     * Pushes RecipesFragment onto the back stack. While ads are not turned off, it also re-shows
     * the banner and requests a fresh banner ad, so each such navigation refreshes the ad.
     */
    fun openRecipeList() {
        showBannerAds()
        if (maxAdView != null && !hasNoAds()) {
            maxAdView!!.loadAd()
        }
        if (bannerAdView != null && !hasNoAds()) {
            val adRequest = AdRequest.Builder().build()
            bannerAdView!!.loadAd(adRequest)
        }
        val fragment: Fragment = RecipesFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .addToBackStack(null)
            .commit()
    }

    fun openAccount() {
        startActivitySafely(this, Intent(this, AccountActivity::class.java))
    }

    /**
     * An open drawer is closed first. Off the home tab, one entry is popped when more than one
     * exists, and then tab 0 is selected so its handler restores the home fragment. On the home
     * tab, 2 entries go back through activateTab and more than 2 pop one. With a single entry, the
     * first press shows the tap-again message, and a second press within 2000 ms exits unless the
     * rate dialog is shown instead.
     */
    override fun onBackPressed() {
        if (drawer != null && drawer!!.isDrawerOpen) {
            drawer!!.closeDrawer()
            return
        }
        if (!tabLayout!!.getTabAt(0)!!.isSelected) {
            if (supportFragmentManager.backStackEntryCount > 1) {
                super.onBackPressed()
            }
            tabLayout!!.getTabAt(0)!!.select()
        } else {
            if (
                supportFragmentManager.backStackEntryCount == 2
            ) {
                activateTab(tabLayout!!.getTabAt(0)!!)
            } else if (supportFragmentManager.backStackEntryCount > 2) {
                super.onBackPressed()
            } else {
                if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                    if (!AppRate.showRateDialogIfMeetsConditions(this)) {
                        supportFragmentManager.popBackStack()
                        super.onBackPressed()
                    }
                } else {
                    showMessage(getText(R.string.tap_agan) as String )
                }
                lastBackPressTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Applies the same banner refresh as openRecipeList, then pushes CategoryFragment with
     * tabSelected as "numCategory" so that back returns to the previous fragment.
     */
    fun openMealCategory(tabSelected: Int) {
        showBannerAds()
        if (maxAdView != null && !hasNoAds()) {
            maxAdView!!.loadAd()
        }
        if (bannerAdView != null && !hasNoAds()) {
            val adRequest = AdRequest.Builder().build()
            bannerAdView!!.loadAd(adRequest)
        }
        val fragment: Fragment = CategoryFragment()
        val args = Bundle()
        args.putInt("numCategory", tabSelected)
        fragment.arguments = args
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .addToBackStack(null)
            .commit()
    }

    /**
     * recipeNumber is used as an index into recipes; onCreate passes recipes[i].index. The item
     * travels as a one-element ArrayList under "numRecipe".
     */
    fun openRecipe(recipeNumber: Int) {
        val intent = Intent(
            this,
            RecipeActivity::class.java
        )
        val categoryList = ArrayList<CategoryItem>()
        categoryList.add(recipes[recipeNumber])
        intent.putExtra("numRecipe", categoryList)
        startActivitySafely(this, intent)
    }

    fun openSearch(category: String) {
        // Passes the category as a String under "numCategory", the same key that openMealCategory
        // fills with an Int.
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra("numCategory", category)
        startActivitySafely(this, intent)
    }

    fun openSendRecipe() {
        // currentUser is filled by the auth listener after onStart. Before its first callback, or
        // after sign-out, the user is asked to sign in instead.
        if (currentUser != null) {
            startActivitySafely(
                this,
                Intent(this, SendRecipeActivity::class.java)
            )
        } else {
            showMessage(getString(R.string.signInToAdd))
        }
    }

}
