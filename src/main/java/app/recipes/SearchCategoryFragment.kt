/*
 * Offers two ways into HomeActivity.openSearch: the trimmed text of the search field, or the name
 * of one of the four grid categories. A blank field shows a toast and starts no search. A tapped
 * category is searched by its display name, so SearchActivity matches it as text against titles,
 * ingredients and category names, not by its code.
 */
package app.recipes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dil.pierecipes.R
import com.seltaria.pierecipes.HomeActivity

/**
 * A search field and the four grid category names; both search through HomeActivity.openSearch.
 */
class SearchCategoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search_category, container, false)
        val field = view.findViewById<EditText>(R.id.searchText)
        view.findViewById<Button>(R.id.searchButton).setOnClickListener {
            // Because of the trim, a field holding only spaces counts as empty.
            val text = field.text.toString().trim()
            if (text.isEmpty()) {
                Toast.makeText(requireContext(), R.string.enterSearchText, Toast.LENGTH_SHORT).show()
            } else {
                (activity as HomeActivity).openSearch(text)
            }
        }
        val names = listOf(R.string.textCategory1, R.string.textCategory2, R.string.textCategory3,
            R.string.textCategory4).map { getString(it) }
        val list = view.findViewById<ListView>(R.id.searchCategories)
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names)
        // For example, position 1 searches for the text of textCategory2, which RulesTest shows as
        // "Meat pies".
        list.setOnItemClickListener { _, _, position, _ ->
            (activity as HomeActivity).openSearch(names[position])
        }
        return view
    }
}
