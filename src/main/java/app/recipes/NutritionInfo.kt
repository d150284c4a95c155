/*
 * Holds one food's nutrition values as strings and builds a list of them from a JSON array, one
 * object per element.
 */
package app.recipes

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NutritionInfo(private val name: String, private val protein: String,
                    private val fat: String, private val carbs: String, private val kcal: String) {

    val Carbs: String
        get() = carbs

    val Fat: String
        get() = fat

    val Kcal: String
        get() = kcal

    val Name: String
        get() = name

    val Protein: String
        get() = protein

    companion object NutritionParser {

        private fun parseItem(item: JSONObject): NutritionInfo {
            val name = item.optString("name", "")
            val protein = item.optString("protein", "")
            val fat = item.optString("fat", "")
            // Carbohydrates are read from the key "carbo", not "carbs"; any missing key becomes an
            // empty string.
            val carbs = item.optString("carbo", "")
            val kcal = item.optString("kcal", "")
            return NutritionInfo(name, protein, fat, carbs, kcal)
        }

        fun parseList(array: JSONArray): ArrayList<NutritionInfo> {
            val res = ArrayList<NutritionInfo>()
            for (i in 0 until array.length()) {
                // Elements that are not JSON objects throw JSONException and are skipped, so the
                // result can be shorter than the array and is empty for an empty array.
                try {
                    res.add(parseItem(array.getJSONObject(i)))
                } catch (e: JSONException) {
                    // DO NOTHING HERE
                }
            }
            return res
        }
    }
}
