/*
 * Receives a clicked FlexibleItem together with its clicked view.
 */
package app.recycler

import android.view.View

interface ItemClickListener {

    fun onItemClick(item: FlexibleItem<*>, view: View)

}
