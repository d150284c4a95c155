package app.recycler

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import c9.i_2
import c9.m_2

/**
 * Rows implement this once to satisfy both base contracts for the same ViewHolder type VH.
 */
interface FlexibleItem<VH : RecyclerView.ViewHolder> : m_2<VH>, i_2<VH> {

    override fun a(): Long

    override fun b(): Boolean

    override fun c(): Boolean

    val viewType: Int

    override fun isEnabled(): Boolean

    fun createView(context: Context, parent: ViewGroup): View

}
