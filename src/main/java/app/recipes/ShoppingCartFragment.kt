/*
 * Shows the saved shopping list and removes a line when it is tapped. The tap handler edits the
 * same list the adapter shows, saves it through ShoppingList.save and then refreshes the adapter.
 */
package app.recipes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import com.dil.pierecipes.R

/**
 * The saved shopping-list lines; a tapped line is removed and the list saved at once.
 */
class ShoppingCartFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        val items = ShoppingList.load(requireContext())
        // lateinit lets the tap lambda refer to the adapter that showList returns; a tap can only
        // come after that assignment.
        lateinit var adapter: ArrayAdapter<String>
        adapter = showList(view, getString(R.string.titleShoppingList), items,
            getString(R.string.emptyShoppingList)) {
            items.removeAt(it)
            ShoppingList.save(requireContext(), items)
            adapter.notifyDataSetChanged()
        }
        return view
    }
}
