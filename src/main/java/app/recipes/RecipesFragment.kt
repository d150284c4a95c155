package app.recipes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dil.pierecipes.R
import com.seltaria.pierecipes.HomeActivity

/**
 * All recipes, newest (last in the data file) first.
 */
class RecipesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        val items = HomeActivity.recipes.reversed()
        showList(view, getString(R.string.titleAllRecipes), items.map { it.title }, "") {
            (activity as HomeActivity).openRecipe(items[it].index)
        }
        return view
    }
}

/**
 * Fills a fragment_list view: its title, the lines, the message shown when there are none; a tap
 * hands over the line's position. The adapter shows `lines` itself, so a change to that list shows
 * after notifyDataSetChanged.
 */
fun showList(view: View, title: String, lines: List<String>, empty: String,
             onTap: (Int) -> Unit): ArrayAdapter<String> {
    view.findViewById<TextView>(R.id.listTitle).text = title
    val emptyText = view.findViewById<TextView>(R.id.listEmpty)
    emptyText.text = empty
    val list = view.findViewById<ListView>(R.id.listItems)
    val adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, lines)
    list.emptyView = emptyText
    list.adapter = adapter
    list.setOnItemClickListener { _, _, position, _ -> onTap(position) }
    return adapter
}
