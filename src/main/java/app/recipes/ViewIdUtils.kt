/*
 * Wraps View.generateViewId, which returns a fresh ID for a view.
 */
package app.recipes

import android.view.View

object ViewIdUtils {

    fun generateViewId(): Int = View.generateViewId()
}
