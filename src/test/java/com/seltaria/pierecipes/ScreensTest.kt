/*
 * Robolectric tests that drive the app's screens through the AppTest helpers: each test launches
 * the home screen, taps cards, tabs or list lines, starts the activity the screen asked for with
 * next(), and compares shown texts or list lines with the recipes list. Saved state is checked by
 * launching a second home activity with an action such as "shoppingCart" or "favorites" and
 * reading its list; that state lasts until AppTest resets before the next test.
 */
package com.seltaria.pierecipes

import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import app.recipes.FavoritesFragment
import app.recipes.ShoppingCartFragment
import com.dil.pierecipes.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTest() {

    @Test
    fun recipeScreenShowsTheRecipeAndItsNutrition() {
        val activity = home()
        click(row(activity, 1).findViewById(R.id.cardView))
        val recipe = next(activity)
        // The daily card in row 1 opens recipes[50].
        val item = recipes[50]
        // shows() matches the whole text of a visible TextView, so the title, ingredients, steps
        // and nutrition line must each fill one view exactly.
        for (line in listOf(item.title, item.ingredients, item.steps, "Per serving: protein 9, fat 15, carbs 28, 340 kcal"))
            assertTrue(line, shows(recipe, line))
    }

    @Test
    fun ingredientsAddedFromTwoRecipesAreOnTheShoppingListUntilTapped() {
        val activity = home()
        click(row(activity, 1).findViewById(R.id.cardView))
        click(next(activity).findViewById(R.id.addToShoppingList))
        assertEquals("Added to the shopping list", ShadowToast.getTextOfLatestToast())
        // otherNewCard skips the daily recipe, so the second recipe's ingredients differ from the
        // first's.
        click(otherNewCard(activity))
        val second = next(activity)
        click(second.findViewById(R.id.addToShoppingList))
        selectTab(activity, 3)
        // Ingredients are newline-separated, and the list keeps the order they were added: a
        // 3-line recipe then a 2-line one gives 5 lines.
        val lines = (recipes[50].ingredients + "\n" + shownRecipe(second).ingredients).split("\n")
        assertEquals(lines, listed(activity))
        tapLine(activity, 0)
        assertEquals(lines.drop(1), listed(activity))
        // A fresh launch with the "shoppingCart" action must open the cart and still lack the
        // tapped line.
        val restarted = home("shoppingCart")
        assertTrue(shown(restarted) is ShoppingCartFragment)
        assertEquals(lines.drop(1), listed(restarted))
    }

    /**
     * single() fails unless exactly one recipe title is on screen.
     */
    private fun shownRecipe(activity: android.app.Activity) = recipes.single { shows(activity, it.title) }

    @Test
    fun favouritesTabListsTheMarkedRecipesAndDropsARemovedOne() {
        val activity = home()
        selectTab(activity, 1)
        assertTrue(shows(activity, "No favourites yet. Tap the heart on a recipe to add it."))
        selectTab(activity, 0)
        click(row(activity, 1).findViewById(R.id.buttonFavor))
        val newTitle = text(otherNewCard(activity), R.id.textTitle)
        click(otherNewCard(activity).findViewById(R.id.buttonFavor))
        selectTab(activity, 1)
        // filter keeps the order of recipes, not the order the hearts were tapped.
        assertEquals(recipes.filter { it.title == newTitle || it.index == 50 }.map { it.title }, listed(activity))
        tapLine(activity, 0)
        assertTrue(next(activity) is RecipeActivity)
        selectTab(activity, 0)
        // A second tap on the same heart removes the daily recipe again.
        click(row(activity, 1).findViewById(R.id.buttonFavor))
        val restarted = home("favorites")
        assertTrue(shown(restarted) is FavoritesFragment)
        assertEquals(listOf(newTitle), listed(restarted))
    }

    @Test
    fun searchListsEveryMatchOrSaysNothingWasFound() {
        val activity = home()
        selectTab(activity, 2)
        val field = activity.findViewById<EditText>(R.id.searchText)
        val search = activity.findViewById<Button>(R.id.searchButton)
        click(search)
        assertEquals("Enter something to search for", ShadowToast.getTextOfLatestToast())
        // Upper-case input still finds mixed-case titles.
        field.setText("CHICKEN")
        click(search)
        val results = next(activity)
        assertEquals(listOf("Chicken pie", "Chicken and mushroom pie"), listed(results))
        tapLine(results, 1)
        assertTrue(shows(next(results), "Chicken and mushroom pie"))
        field.setText("zzz")
        click(search)
        assertTrue(shows(next(activity), "Nothing found"))
        val categories = activity.findViewById<ListView>(R.id.searchCategories)
        // The category at list position 3 is expected to be the one with id 3.
        categories.performItemClick(categories, 3, 0)
        assertEquals(recipes.filter { 3 in it.categories }.map { it.title }, listed(next(activity)))
    }

    @Test
    fun recipeListShowsNewestFirst() {
        val activity = home()
        click(row(activity, 2).findViewById(R.id.buttonSeeMore))
        // The full list opens inside the home activity itself, newest recipe first.
        assertEquals(recipes.reversed().map { it.title }, listed(activity))
        tapLine(activity, 0)
        assertTrue(shows(next(activity), recipes.last().title))
    }
}
