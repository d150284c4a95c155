/*
 * Lists the favourite recipes, which are kept as one string of six-digit numbers in
 * SharedPreferences "myfavoritesnew" under the key "numbers". favorites cuts that string into
 * six-character chunks and keeps each recipe whose zero-padded number is among them. A tap opens
 * the recipe by its index in HomeActivity.recipes.
 */
package app.recipes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dil.pierecipes.R
import com.seltaria.pierecipes.HomeActivity

/**
 * The recipes whose six-digit numbers HomeFragment saved in "myfavoritesnew" / "numbers".
 */
class FavoritesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        val saved = requireContext().getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE)
            .getString("numbers", "")!!
        val items = favorites(HomeActivity.recipes, saved)
        showList(view, getString(R.string.titleFavorites), items.map { it.title },
            getString(R.string.noFavorites)) {
            (activity as HomeActivity).openRecipe(items[it].index)
        }
        return view
    }

    companion object {
        /**
         * saved holds six-digit numbers without separators, e.g. "000012000047".
         */
        fun favorites(recipes: List<CategoryItem>, saved: String): List<CategoryItem> {
            // "000012000047" becomes ["000012", "000047"]; a trailing chunk shorter than six
            // characters matches no padded number.
            val numbers = saved.chunked(6)
            // The result follows the recipe order of the data file, not the order of the saved
            // string.
            return recipes.filter { RecipeImageLoader().padNumber(it.number.toString()) in numbers }
        }
    }
}
