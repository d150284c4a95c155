/*
 * Searches the recipes for the text in the "numCategory" extra and lists the matches; a tap opens
 * the match directly through RecipeActivity.open. find keeps a recipe when its title or
 * ingredients contain the text, ignoring case, or when the name of any of its category codes
 * contains it.
 */
package com.seltaria.pierecipes

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.recipes.CategoryItem
import app.recipes.RecipeRepository
import app.recipes.showList
import com.dil.pierecipes.R

/**
 * The recipes whose title, ingredients or a category name contain the "numCategory" text.
 */
class SearchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_list)
        // A missing extra gives "", and every string contains "", so in that case every recipe
        // matches.
        val text = intent.getStringExtra("numCategory") ?: ""
        val repository = RecipeRepository(this)
        // When HomeActivity.recipes is empty, the recipes are read from the assets file instead.
        val all = HomeActivity.recipes.ifEmpty { repository.loadCategories() }
        val found = find(all, text) { repository.categoryName(it) }
        showList(window.decorView, getString(R.string.titleSearchResults, text), found.map { it.title },
            getString(R.string.nothingFound)) {
            RecipeActivity.open(this, found[it])
        }
    }

    companion object {
        fun find(recipes: List<CategoryItem>, text: String, categoryName: (Int) -> String) =
            recipes.filter { recipe ->
                recipe.title.contains(text, true) || recipe.ingredients.contains(text, true) ||
                    recipe.categories.any { categoryName(it).contains(text, true) }
            }
    }
}
