/*
 * Builds CategoryItem objects from the JSON array in assets/recipes.json and maps category codes
 * to their string resources. loadCategories reads the whole file on each call and gives every item
 * its array position as index, which the screens use to find it in HomeActivity.recipes.
 */
package app.recipes

import android.content.Context
import com.dil.pierecipes.R
import org.json.JSONArray

/**
 * Reads the recipes shipped in assets/recipes.json, in file order.
 */
class RecipeRepository(private val context: Context) {

    fun loadCategories(): ArrayList<CategoryItem> {
        val text = context.assets.open("recipes.json").bufferedReader().use { it.readText() }
        val array = JSONArray(text)
        val res = ArrayList<CategoryItem>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            // getInt, getString and getJSONArray throw JSONException when their key is missing, so
            // those fields are required; optInt gives 0 for an absent promoCount or kolCount.
            val codes = item.getJSONArray("categories")
            val categories = ArrayList<Int>()
            for (c in 0 until codes.length()) categories.add(codes.getInt(c))
            res.add(CategoryItem(i, item.getInt("number"), item.getString("title"),
                item.getString("ingredients"), item.getString("steps"), categories,
                item.getJSONArray("nutrition").toString(), item.optInt("promoCount"),
                item.optInt("kolCount")))
        }
        return res
    }

    /**
     * The name of a category code: 0-3 are the grid's categories, 100-103 the meal times.
     */
    fun categoryName(code: Int): String = context.getString(when (code) {
        0 -> R.string.textCategory1
        1 -> R.string.textCategory2
        2 -> R.string.textCategory3
        3 -> R.string.textCategory4
        100 -> R.string.textBreakfast
        101 -> R.string.textSupper
        // Any code not matched above falls through to textDinner, 103 and unknown codes alike.
        102 -> R.string.textLunch
        else -> R.string.textDinner
    })
}
