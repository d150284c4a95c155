/*
 * Robolectric tests that drive HomeActivity from end to end through its views: tabs, home rows,
 * favourites, sharing, the drawer and its dialogs, the theme, ads, the rating and notification
 * prompts, and the start extras. Each test starts the activity through the AppTest helpers, acts
 * by clicks and back presses, and then checks the fragment shown, the visible text, the started
 * intents and the shared preferences. ShadowSystemClock moves time forward for the rules that
 * depend on elapsed time.
 */
package com.seltaria.pierecipes

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.recipes.CategoryFragment
import app.recipes.HomeFragment
import app.recipes.RecipesFragment
import com.dil.pierecipes.R
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest : AppTest() {

    /**
     * Banners are the AdView children placed directly in mainLayout.
     */
    private fun banners(activity: HomeActivity) = activity.findViewById<ConstraintLayout>(R.id.mainLayout)
        .let { layout -> (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<AdView>() }

    /**
     * The drawer's rows live in the drawer library's RecyclerView; the row at position must
     * already be laid out.
     */
    private fun drawerRow(activity: HomeActivity, position: Int) =
        activity.findViewById<RecyclerView>(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view)
            .findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Gives the y position of the view's top edge in the window, used to compare the drawer with
     * the action bar.
     */
    private fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /**
     * Opens the drawer from the menu, lets pending work run, then clicks the row at position.
     */
    private fun drawerItem(activity: HomeActivity, position: Int) {
        shadowOf(activity).clickMenuItem(R.id.action_drawer)
        Launch.idle()
        click(drawerRow(activity, position))
    }

    /**
     * Checks one radio option in the latest dialog and confirms with its OK button.
     */
    private fun confirmDialog(option: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(option).isChecked = true
        click(dialog.findViewById(R.id.buttonOk))
    }

    /**
     * The default night mode is held for the whole process, so without this reset a theme test
     * would carry over into later tests.
     */
    @After
    fun followSystemTheme() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test
    fun startShowsFiveTabsAndTheHomeRows() {
        val activity = home()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(5, tabs.tabCount)
        assertEquals(0, tabs.selectedTabPosition)
        assertTrue(shown(activity) is HomeFragment)
        for (label in listOf("Home", "Favourites", "Search", "Shopping list", "Profile", "Breakfast", "Lunch",
                "Dinner", "Supper", "New recipes", "See more", "Sweet pies", "Meat pies", "Vegetable pies", "Fish pies"))
            assertTrue(label, shows(activity, label))
        // Row 1 is the daily card, which shows recipes[50] with the counts of its ingredient and
        // step lines.
        assertEquals(recipes[50].title, text(row(activity, 1), R.id.textTitle))
        assertEquals("5 ingredients · 4 steps", text(row(activity, 1), R.id.textIngredients))
    }

    @Test
    fun anEmptyRecipeListStartsToAnEmptyHomeTab() {
        // HomeActivity.recipes is set to an empty list in the block given to start.
        val activity = start { HomeActivity.recipes = ArrayList() } as HomeActivity
        assertTrue(shown(activity) is HomeFragment)
        // With no recipes the home tab still shows, but its list gets no adapter.
        assertNull(activity.findViewById<RecyclerView>(R.id.recycleView).adapter)
    }

    @Test
    fun dailyCardIsTheDayRecipeExtraWithCommentsAndRatingFromThePosts() {
        val posts = FirebaseDatabase.getInstance().reference.child("posts/user-posts")
        // Even numbers average a whole 4, odd ones 4.5.
        for (recipe in recipes.takeLast(10))
            // Each of the last ten recipes gets two rated posts under its six-digit number.
            posts.child("%06d".format(recipe.number)).setValue(mapOf("a" to mapOf("starCount" to 5), "b" to mapOf("starCount" to 3 + recipe.number % 2)))
        // Two rated comments and one without a rating: 9 / 3 is a whole 3.
        posts.child("000004").setValue(mapOf("a" to mapOf("starCount" to 5), "b" to mapOf("starCount" to 4), "c" to mapOf("text" to "ok")))
        // "dayRecipe" 3 makes recipes[3] the daily card, and its counts come from the three posts
        // set under "000004".
        val activity = home(null, "dayRecipe" to 3)
        val card = row(activity, 1)
        assertEquals(recipes[3].title, text(card, R.id.textTitle))
        // textKol counts every post, the unrated one included, and textMark shows a whole average
        // without a decimal part.
        assertEquals("3", text(card, R.id.textKol))
        assertEquals("3", text(card, R.id.textMark))
        for (newCard in newCards(activity)) {
            assertEquals("2", text(newCard, R.id.textKol))
            val number = recipes.single { it.title == text(newCard, R.id.textTitle) }.number
            // An average of 4.5 keeps its decimal.
            assertEquals(if (number % 2 == 0) "4" else "4.5", text(newCard, R.id.textMark))
        }
    }

    @Test
    fun newRecipesAreThreeDistinctOfTheLastTenAndSeeMoreOpensTheList() {
        val activity = home()
        val titles = newCards(activity).map { text(it, R.id.textTitle) }
        assertEquals(3, titles.toSet().size)
        assertTrue(recipes.takeLast(10).map { it.title }.containsAll(titles))
        // Row 2 holds the new-recipe cards, and its See more button switches the shown fragment to
        // RecipesFragment.
        click(row(activity, 2).findViewById(R.id.buttonSeeMore))
        assertTrue(shown(activity) is RecipesFragment)
    }

    @Test
    fun mealButtonsAndGridCellsOpenTheirCategory() {
        val activity = home()
        val targets = listOf(R.id.breakfastButton to 100, R.id.supperButton to 101, R.id.lunchButton to 102, R.id.dinnerButton to 103)
        // Meal buttons in row 0 map to codes 100-103. Grid cells are given as negative ids, so -1
        // to -4 stand for positions 0 to 3 of row 3's grid and codes 0 to 3; for example, -3 gives
        // position 2 and code 2.
        for ((id, code) in targets + (0..3).map { -it - 1 to it }) {
            val view = if (id >= 0) row(activity, 0).findViewById(id) else
                row(activity, 3).findViewById<RecyclerView>(R.id.recycleView).findViewHolderForAdapterPosition(-id - 1)!!.itemView
            click(view)
            val fragment = shown(activity) as CategoryFragment
            assertEquals(code, fragment.requireArguments().getInt("numCategory"))
            val titles = recipes.filter { code in it.categories }.map { it.title }
            assertTrue(titles.isNotEmpty() && titles.all { shows(activity, it) })
            assertFalse(recipes.filter { code !in it.categories }.any { shows(activity, it.title) })
            tapLine(activity, 0)
            // The first line opens the recipe with the first matching title in file order, since
            // CategoryFragment keeps that order.
            assertTrue(shows(next(activity), titles[0]))
            // Back returns to the home tab before the next target is clicked.
            activity.onBackPressed()
            Launch.idle()
        }
    }

    @Test
    fun favouriteToggleIsSavedKeptAfterRestartAndAnnounced() {
        var activity = home()
        click(row(activity, 1).findViewById(R.id.buttonFavor))
        assertTrue(shows(activity, "Added to favourites"))
        val newCard = otherNewCard(activity)
        click(newCard.findViewById(R.id.buttonFavor))
        val newNumber = recipes.single { it.title == text(newCard, R.id.textTitle) }.number
        // Numbers are appended in the order they were tapped, each padded to six digits.
        assertEquals("000051" + "%06d".format(newNumber), prefs("myfavoritesnew").getString("numbers", null))
        activity = home()
        val heart = row(activity, 1).findViewById<android.widget.ImageView>(R.id.buttonFavor)
        // After a restart, the saved favourite still shows a filled heart.
        assertEquals(R.drawable.ic_heart_black_24dp, shadowOf(heart.drawable).createdFromResId)
        click(heart)
        assertTrue(shows(activity, "Removed from favourites"))
        // Removing one number leaves the other number's six digits in place.
        assertEquals("%06d".format(newNumber), prefs("myfavoritesnew").getString("numbers", null))
    }

    @Test
    fun shareSendsTheShortLinkThroughAChooser() {
        val activity = home()
        click(row(activity, 1).findViewById(R.id.buttonShare))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val link = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The chooser wraps a share intent whose text is a short link.
        assertTrue(link, Regex("https://links\\.example\\.com/\\w+").matches(link))
    }

    @Test
    fun cardsOpenTheirRecipe() {
        val activity = home()
        click(row(activity, 1).findViewById(R.id.cardView))
        // The daily card opens recipes[50], and a new-recipe card opens RecipeActivity with its
        // own title.
        assertTrue(shows(next(activity), recipes[50].title))
        val title = text(newCards(activity)[1], R.id.textTitle)
        click(newCards(activity)[1])
        val recipe = next(activity)
        assertTrue(recipe is RecipeActivity && shows(recipe, title))
    }

    @Test
    fun backGoesHomeFromATabThenExitsOnTwoPressesWithinTwoSeconds() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        val activity = home()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        selectTab(activity, 3)
        activity.onBackPressed()
        Launch.idle()
        // Back on a tab other than Home first returns to Home.
        assertEquals(0, tabs.selectedTabPosition)
        assertTrue(shown(activity) is HomeFragment)
        activity.onBackPressed()
        Launch.idle()
        assertTrue(shows(activity, "Press back again to exit"))
        // 2500 ms is longer than the two-second window, so this press counts only as a new first
        // press.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        // 1500 ms after that press falls inside the window, so the activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theRateMonitorCountsLaunchesAndTheExitShowsItsDialogOnceDue() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        repeat(4) { home() }
        // With the install date set to 1 and five launches counted, the second back press shows
        // the rate dialog instead of finishing.
        prefs("androidrate_pref_file").edit().putLong("androidrate_install_date", 1).commit()
        val activity = home()
        assertEquals(5, prefs("androidrate_pref_file").getInt("androidrate_launch_times", 0))
        activity.onBackPressed()
        activity.onBackPressed()
        Launch.idle()
        assertFalse(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun drawerOpensFromTheMenuAndItsItemsAct() {
        val activity = home()
        shadowOf(activity).clickMenuItem(R.id.action_drawer)
        Launch.frames(activity)
        // The drawer opens at the end edge, and its first row sits below the action bar.
        assertTrue(Launch.views(activity.window.decorView).filterIsInstance<DrawerLayout>().single().isDrawerOpen(Gravity.END))
        val bar = activity.findViewById<View>(R.id.action_bar_container)
        assertTrue(top(drawerRow(activity, 0)) >= top(bar) + bar.height)
        drawerItem(activity, 0)
        // Row 0 shares through a chooser, row 4 opens a store search, row 5 opens a mail chooser
        // with an empty mailto target, and row 1 starts nothing.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        drawerItem(activity, 4)
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().startsWith("market://search"))
        drawerItem(activity, 5)
        @Suppress("DEPRECATION")
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:", mail.data.toString())
        drawerItem(activity, 1)
        assertNull(shadowOf(activity).nextStartedActivity)
        drawerItem(activity, 3)
        confirmDialog(R.id.radioOn)
        // Choosing On in the theme dialog saves MODE_NIGHT_YES in "dark_theme" and applies it at
        // once.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs("dark_theme").getInt("mode", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun theChosenThemeIsInForceAtTheNextStart() {
        drawerItem(home(), 3)
        confirmDialog(R.id.radioOn)
        // A new process: the default mode and the system's day configuration.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        RuntimeEnvironment.setQualifiers("+notnight")
        val configuration = home().resources.configuration
        // The saved mode must win over the day configuration when the next HomeActivity starts.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun drawerItemsButThemeSayThereIsNoConnectionOffline() {
        val activity = home()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, each drawer item tried shows only the no-connection toast; row
        // 3, the theme, is left out of the loop.
        @Suppress("DEPRECATION")
        shadowOf(connectivity).setActiveNetworkInfo(null)
        for (position in listOf(0, 1, 2, 4, 5)) {
            drawerItem(activity, position)
            assertTrue(shows(activity, "No internet connection"))
            assertNull(shadowOf(activity).nextStartedActivity)
            assertNull(ShadowDialog.getLatestDialog())
        }
    }

    @Test
    fun rewardedVideoTurnsAdsOffForTwentyFourHours() {
        val activity = home()
        assertTrue(banners(activity).any { it.visibility == View.VISIBLE })
        drawerItem(activity, 2)
        // Choosing the rewarded video in the ads dialog turns ads off.
        confirmDialog(R.id.radioAll)
        assertTrue(shows(activity, "Ads are off for 24 hours"))
        assertTrue(banners(activity).none { it.visibility == View.VISIBLE })
        // At 23 hours the ad-free period is still running, so the dialog refuses another one.
        ShadowSystemClock.advanceBy(Duration.ofHours(23))
        drawerItem(activity, 2)
        confirmDialog(R.id.radioAll)
        assertTrue(shows(activity, "You already have no ads"))
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        // At 24 hours the period is over, and a new start shows the banners again.
        assertTrue(banners(home()).any { it.visibility == View.VISIBLE })
    }

    @Test
    fun buyingWithNoStoreAnswerStartsNoPurchase() {
        val activity = home()
        drawerItem(activity, 2)
        // With no answer from the store, this option closes the dialog without starting a purchase
        // or hiding ads.
        confirmDialog(R.id.radioChoosed)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(banners(activity).any { it.visibility == View.VISIBLE })
    }

    @Test
    fun bannerLiftsTheTabsAndAPurchasedFlagKeepsAdsOff() {
        var activity = home()
        // One banner a start, though onCreate and the ads SDK's setup both ask for it.
        val banner = banners(activity).single()
        assertEquals(View.VISIBLE, banner.visibility)
        val margin = (activity.findViewById<TabLayout>(R.id.tabs).layoutParams as ConstraintLayout.LayoutParams).bottomMargin
        // The tab bar's bottom margin equals the banner's height in pixels, which lifts the tabs
        // clear of the banner.
        assertEquals(banner.adSize!!.getHeightInPixels(activity), margin)
        // A "premium" preference "numbers" of "1" counts as a purchase: no banner shows and the
        // tabs keep a zero margin.
        prefs("premium").edit().putString("numbers", "1").commit()
        activity = home()
        assertTrue(banners(activity).none { it.visibility == View.VISIBLE })
        assertEquals(0, (activity.findViewById<TabLayout>(R.id.tabs).layoutParams as ConstraintLayout.LayoutParams).bottomMargin)
    }

    @Test
    fun notificationPermissionIsAskedOnTheFourthStartThenAfterFiveDays() {
        // The first three starts ask nothing; the fourth asks for POST_NOTIFICATIONS.
        repeat(3) { assertNull(shadowOf(home()).lastRequestedPermission) }
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home()).lastRequestedPermission.requestedPermissions.single())
        prefs("isAskNotification").edit().putInt("starts", 4).commit()
        // With the counter set back to 4 on the same day there is no request; five days later the
        // same counter leads to a request again.
        assertNull(shadowOf(home()).lastRequestedPermission)
        ShadowSystemClock.advanceBy(Duration.ofDays(5))
        prefs("isAskNotification").edit().putInt("starts", 4).commit()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home()).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun numOpenRecipeOpensTheMatchingRecipeAndCountsForTheInterstitial() {
        val activity = home(null, "numOpenRecipe" to "512")
        val recipe = next(activity)
        assertTrue(shows(recipe, recipes.single { it.number == 12 }.title))
        // Opening a recipe through the extra also counts one open in "openstointerstitial".
        assertEquals(1, prefs("openstointerstitial").getInt("numbers", 0))
        // "599" matches no recipe, so nothing starts.
        assertNull(shadowOf(home(null, "numOpenRecipe" to "599")).nextStartedActivity)
    }

    @Test
    fun shortcutsOpenTheirTabs() {
        assertEquals(1, home("favorites").findViewById<TabLayout>(R.id.tabs).selectedTabPosition)
        assertEquals(3, home("shoppingCart").findViewById<TabLayout>(R.id.tabs).selectedTabPosition)
    }
}
