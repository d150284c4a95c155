package app.recipes

import android.content.Context

/**
 * The shopping list: lines kept in SharedPreferences "shopping", key "items", joined by "\n".
 */
object ShoppingList {

    private fun prefs(context: Context) = context.getSharedPreferences("shopping", Context.MODE_PRIVATE)

    fun load(context: Context): ArrayList<String> =
        ArrayList(prefs(context).getString("items", "")!!.split("\n").filter { it.isNotBlank() })

    fun save(context: Context, items: List<String>) {
        prefs(context).edit().putString("items", items.joinToString("\n")).apply()
    }

    fun add(context: Context, lines: List<String>) {
        save(context, load(context) + lines.filter { it.isNotBlank() })
    }
}
