package app.recipes

import java.io.Serializable

/**
 * One recipe of the data file. index is its position in HomeActivity.recipes; ingredients and
 * steps hold one line each; categories holds the grid codes 0-3 and the meal-time codes 100-103;
 * nutrition is the JSON array text that NutritionInfo.parseList reads.
 */
class CategoryItem(
    val index: Int,
    val number: Int,
    val title: String,
    val ingredients: String,
    val steps: String,
    val categories: ArrayList<Int>,
    val nutrition: String,
    val promoCount: Int,
    val kolCount: Int
) : Serializable
