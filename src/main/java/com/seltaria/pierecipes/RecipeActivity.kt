/*
 * Shows one recipe: its title, full image, ingredients, steps and a nutrition table, with a button
 * that adds the ingredients to the shopping list. The recipe arrives as a CategoryItem inside a
 * one-element ArrayList extra, which open builds.
 */
package com.seltaria.pierecipes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.recipes.CategoryItem
import app.recipes.NutritionInfo
import app.recipes.RecipeImageLoader
import app.recipes.ShoppingList
import com.dil.pierecipes.R
import org.json.JSONArray

/**
 * One recipe, sent as the only item of the "numRecipe" ArrayList extra.
 */
class RecipeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe)
        // This throws if the extra is missing, if its list is empty, or if its first element is
        // not a CategoryItem.
        @Suppress("DEPRECATION")
        val recipe = (intent.getSerializableExtra("numRecipe") as ArrayList<*>)[0] as CategoryItem
        findViewById<TextView>(R.id.recipeTitle).text = recipe.title
        RecipeImageLoader().loadFullImage(recipe.number.toString(), findViewById<ImageView>(R.id.recipeImage), this)
        findViewById<TextView>(R.id.recipeIngredients).text = recipe.ingredients
        findViewById<TextView>(R.id.recipeSteps).text = recipe.steps
        // nutrition holds JSON array text, and each parsed entry becomes one nutritionLine, with
        // the lines joined by newlines; RulesTest shows that non-object entries are dropped and
        // missing values become empty strings.
        findViewById<TextView>(R.id.recipeNutrition).text =
            NutritionInfo.parseList(JSONArray(recipe.nutrition)).joinToString("\n") {
                getString(R.string.nutritionLine, it.Name, it.Protein, it.Fat, it.Carbs, it.Kcal)
            }
        findViewById<Button>(R.id.addToShoppingList).setOnClickListener {
            // Each ingredient line becomes one shopping-list line; ShoppingList.add drops blank
            // lines and appends the rest after the lines already saved.
            ShoppingList.add(this, recipe.ingredients.split("\n"))
            Toast.makeText(this, R.string.addedToShoppingList, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Opens a recipe the way HomeActivity.openRecipe does: the one item in "numRecipe".
         */
        fun open(context: Context, recipe: CategoryItem) {
            val intent = Intent(context, RecipeActivity::class.java)
            intent.putExtra("numRecipe", arrayListOf(recipe))
            HomeActivity.startActivitySafely(context, intent)
        }
    }
}
