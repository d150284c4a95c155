/*
 * Combines FastAdapter's item and expandable contracts into one item type, redeclaring identity,
 * selection, expansion, enabled state, view type and view creation for implementers to provide.
 */
package app.recycler

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IExpandable
import com.mikepenz.fastadapter.IItem

interface FlexibleItem<VH : RecyclerView.ViewHolder> : IItem<VH>, IExpandable<VH> {

    override var identifier: Long

    override var isSelected: Boolean

    override var isExpanded: Boolean

    override val type: Int

    override var isEnabled: Boolean

    override fun generateView(context: Context, parent: ViewGroup): View

}
