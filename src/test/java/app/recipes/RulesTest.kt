/*
 * Robolectric tests of the rules behind the screens: nutrition parsing, number padding, favourite
 * matching, search and category names. They read the real assets/recipes.json through
 * RecipeRepository, so the expected titles and numbers depend on that file.
 */
package app.recipes

import com.seltaria.pierecipes.HomeActivity
import com.seltaria.pierecipes.SearchActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val repository = RecipeRepository(RuntimeEnvironment.getApplication())
    /**
     * JUnit creates a new instance for each test, so the file is read again every time.
     */
    private val recipes = repository.loadCategories()

    @Test
    fun nutritionParsingReadsCarboFillsMissingKeysAndSkipsNonObjects() {
        // "carbo" fills Carbs while "carbs" is ignored; 7 and "text" are skipped as non-objects;
        // "Crust" lacks every other key and gets empty strings for them.
        val list = NutritionInfo.parseList(JSONArray(
            """[{"name":"Pie","protein":"5","fat":"9","carbo":"30","carbs":"x","kcal":"250"}, 7, "text", {"name":"Crust"}]"""))
        assertEquals(listOf(listOf("Pie", "5", "9", "30", "250"), listOf("Crust", "", "", "", "")),
            list.map { listOf(it.Name, it.Protein, it.Fat, it.Carbs, it.Kcal) })
    }

    @Test
    fun padNumberPadsToSixDigitsWithAtMostFiveZeros() {
        // The padNumber methods of RecipeImageLoader, HomeFragment and HomeActivity must give the
        // same results, including for empty and over-long input.
        for (pad in listOf(RecipeImageLoader()::padNumber, HomeFragment()::padNumber, HomeActivity()::padNumber)) {
            assertEquals("000042", pad("42"))
            assertEquals("00000", pad(""))
            assertEquals("1234567", pad("1234567"))
        }
    }

    @Test
    fun favouritesAreWholeSixDigitNumbers() {
        // The saved order, 47 then 12, comes back as 12 and 47, because the results follow the
        // data file.
        assertEquals(listOf(12, 47), FavoritesFragment.favorites(recipes, "000047000012").map { it.number })
        // "00001" is a single five-character chunk and so matches no six-digit number.
        assertEquals(emptyList<CategoryItem>(), FavoritesFragment.favorites(recipes, "00001"))
    }

    @Test
    fun searchMatchesIngredientsAndCategoryNamesIgnoringCase() {
        val find = { text: String -> SearchActivity.find(recipes, text) { repository.categoryName(it) }.map { it.title } }
        assertEquals(listOf("Chicken and mushroom pie"), find("THIGHS"))
        assertEquals(recipes.filter { 103 in it.categories }.map { it.title }, find("dinner"))
    }

    @Test
    fun categoryCodesNameTheGridAndTheMealTimes() {
        assertEquals(listOf("Sweet pies", "Meat pies", "Vegetable pies", "Fish pies", "Breakfast", "Supper", "Lunch", "Dinner"),
            listOf(0, 1, 2, 3, 100, 101, 102, 103).map { repository.categoryName(it) })
        assertEquals(recipes.indices.toList(), recipes.map { it.index })
    }
}
