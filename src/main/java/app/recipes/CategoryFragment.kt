/*
 * Lists the recipes of one category code, read from the "numCategory" argument, under the title
 * RecipeRepository.categoryName gives. A tap maps the list position back through the filtered
 * items to that recipe's index in HomeActivity.recipes, and HomeActivity.openRecipe receives that
 * index.
 */
package app.recipes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dil.pierecipes.R
import com.seltaria.pierecipes.HomeActivity

/**
 * The recipes of the category code in the "numCategory" argument (0-3 grid, 100-103 meal times).
 */
class CategoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        // Missing arguments or a missing key both give code 0.
        val code = arguments?.getInt("numCategory") ?: 0
        val items = inCategory(HomeActivity.recipes, code)
        showList(view, RecipeRepository(requireContext()).categoryName(code), items.map { it.title }, "") {
            (activity as HomeActivity).openRecipe(items[it].index)
        }
        return view
    }

    companion object {
        fun inCategory(recipes: List<CategoryItem>, code: Int) = recipes.filter { code in it.categories }
    }
}
