/*
 * Builds the recipe app's home screen as a vertical list of four rows: a meal-time menu, a
 * recipe-of-the-day card, a horizontal strip of three recipes picked from the last ten, and a grid
 * of categories. onCreateView picks the recipe indices and attaches Firebase listeners on each
 * recipe's comments; these compute the comment count and average star rating, store them in fields
 * and ask the adapter to rebind row 1 or 2. Favorites are one string of six-digit recipe numbers,
 * kept in memory with a "*" after each number and stored without separators in SharedPreferences
 * and, for a signed-in user, under Favorites/<uid>. onResume loads that string, and every heart
 * button rewrites all copies.
 */
package app.recipes

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dil.pierecipes.R
import com.seltaria.pierecipes.HomeActivity
import com.seltaria.pierecipes.HomeActivity.Companion.recipes
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.joooonho.SelectableRoundedImageView
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.math.BigDecimal
import java.util.Random

class HomeFragment : Fragment() {

    /**
     * Read in onResume to decide whether favorites come from Firebase or only from local
     * preferences.
     */
    private lateinit var mAuth : FirebaseAuth
    /**
     * Assigned in onCreateView only after the recipe list is known to be non-empty; onResume
     * relies on mAdapter being set as proof that this happened too.
     */
    private lateinit var mDatabase: DatabaseReference
    private var favoritesRef: DatabaseReference?=null

    /**
     * In-memory favorites, e.g. "000012*000345*": each padded number followed by "*". Both the
     * heart checks and the toggles search this string.
     */
    private var favorites = ""
    /**
     * Preference key; its value has the same numbers with no "*" separators, e.g. "000012000345".
     */
    private val favoritesKey = "numbers"
    private lateinit var mSettings: SharedPreferences

    /**
     * Cached so a later onCreateView returns the same view and keeps the same random picks instead
     * of choosing again.
     */
    private var mainView: View? = null
    /**
     * Comment count and average star rating for the recipe of the day, filled in by its Firebase
     * listener and shown by row 1.
     */
    private var kolRandom = 0
    private var kolStarsRandom = 0F
    private lateinit var mAdapter: MainMenuAdapter
    /**
     * Indices into recipes for the three strip entries; kolFeedNew and kolStarsNew are parallel to
     * it, so position b in the strip reads element b of all three lists.
     */
    private lateinit var listRandom: ArrayList<Int>
    private lateinit var kolFeedNew: ArrayList<Int>
    private lateinit var kolStarsNew: ArrayList<Float>
    /**
     * Shadows Fragment.getContext with the context captured in onCreate; most calls below use this
     * field with !!.
     */
    private var context: Context? = null
    /**
     * Index into recipes of the recipe of the day.
     */
    private var dayIndex: Int = 0
    /**
     * Scratch value reused by the three picking loops.
     */
    private var randomIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = requireContext()

        // Private preferences file that holds the favorites string under favoritesKey.
        mSettings = requireActivity().getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE)
        mAuth = FirebaseAuth.getInstance()
        val mAnalytics = FirebaseAnalytics.getInstance(context!!)
        val params = Bundle()
        params.putString("full_text", "home screen")
        mAnalytics.logEvent("home_screen", params)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // recipes is shared through HomeActivity's companion, so it is loaded only when nothing
        // has filled it yet.
        if (recipes == null) recipes = RecipeRepository(context!!).loadCategories()

        if (mainView == null) {

            mainView = inflater.inflate(R.layout.fragment_home, null)

            listRandom = ArrayList()
            kolFeedNew = ArrayList()
            kolStarsNew = ArrayList()
            // Uses 50 when there are no arguments or no "numDay" entry.
            dayIndex = arguments?.getInt("numDay",50) ?: 50
            // A negative day asks for a random recipe: nextInt(size - 1) returns 0..size-2, so
            // with 120 recipes the index is between 0 and 118.
            if (dayIndex < 0) dayIndex = Random().nextInt(recipes.size - 1)

            // size - 1 - nextInt(10) lands on one of the last ten indices; with 120 recipes that
            // is 110 through 119.
            randomIndex = (recipes.size - 1 - Random().nextInt(10))
            // Each pick gets a zero count and zero rating until its listener reports real values.
            kolFeedNew.add(0)
            kolStarsNew.add(0F)
            listRandom.add(randomIndex)

            // The loop condition is always true once the first pick is added; it just retries
            // until the draw differs from the first pick, then breaks. The next loop does the same
            // against both earlier picks, so the strip holds three distinct indices.
            while (listRandom.size > 0) {
                randomIndex = (recipes.size - 1 - Random().nextInt(10))
                if (randomIndex == listRandom[0]) continue
                else {
                    listRandom.add(randomIndex)
                    kolFeedNew.add(0)
                    kolStarsNew.add(0F)
                    break
                }
            }

            while (listRandom.size > 0) {
                randomIndex = (recipes.size - 1 - Random().nextInt(10))
                if ((randomIndex == listRandom[0]) || (randomIndex == listRandom[1])) continue
                else {
                    listRandom.add(randomIndex)
                    kolFeedNew.add(0)
                    kolStarsNew.add(0F)
                    break
                }
            }
        }

        // With no recipes the list, adapter and database reference are never set up; onResume
        // checks for this case.
        if (recipes == null || recipes.size <= 0) return mainView
        setupMainList()

        mDatabase = FirebaseDatabase.getInstance().reference

        // Comments for a recipe live under <posts node>/user-posts/<six-digit number>.
        var mPostReference = mDatabase.child(getText(R.string.name_database_posts).toString())
            .child("user-posts")
            .child(padNumber(recipes[dayIndex].number.toString()))

        // keepSynced keeps this node in the local cache so the counts are also available from the
        // cache.
        mPostReference.keepSynced(true)
        mPostReference.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each child of the node is one comment, stored as a map that may hold a Long
                // "starCount".
                val kolComments = dataSnapshot.childrenCount.toInt()
                var stars = 0F
                if (kolComments > 0) {
                    val valueList = dataSnapshot.value as Map<*, *>
                    val allComments = valueList.values.toTypedArray()
                    for (i in 0 until kolComments)
                        if ((allComments[i] as HashMap<*, *>)["starCount"] != null)
                            stars += ((allComments[i] as HashMap<*, *>)["starCount"] as Long).toFloat()
                    kolRandom = kolComments
                    // Comments without "starCount" still count in the divisor: ratings 5, 4 and
                    // one missing give 9 / 3 = 3.0. With no comments the fields keep their
                    // previous values.
                    kolStarsRandom = stars / kolComments
                    // Row 1 is the recipe-of-the-day card, which reads kolRandom and
                    // kolStarsRandom when rebound.
                    mAdapter.notifyItemChanged(1)
                }
            }
        })

        // One listener per strip entry; each lambda captures its own b, so it writes only slot b
        // of kolFeedNew and kolStarsNew.
        for (b in 0 until listRandom.size) {

            mPostReference = mDatabase.child(getText(R.string.name_database_posts).toString())
                .child("user-posts")
                .child(padNumber(recipes[listRandom[b]].number.toString()))

            mPostReference.keepSynced(true)
            mPostReference.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val kolComments = dataSnapshot.childrenCount.toInt()
                    var stars = 0F
                    if (kolComments > 0) {
                        val valueList = dataSnapshot.value as Map<*, *>
                        val allComments = valueList.values.toTypedArray()
                        for (i in 0 until kolComments) {
                            if ((allComments[i] as HashMap<*, *>)["starCount"] != null)
                                stars += ((allComments[i] as HashMap<*, *>)["starCount"] as Long).toFloat()
                        }
                        kolFeedNew[b] = kolComments
                        kolStarsNew[b] = stars / kolComments
                        // Rebinding row 2 gives the strip a new RandomListAdapter, which reads the
                        // updated lists.
                        mAdapter.notifyItemChanged(2)
                    }
                }

            })
        }

        return mainView
    }



    override fun onResume() {
        super.onResume()
        // With no recipes onCreateView returned before the list and mDatabase were set up.
        if (!::mAdapter.isInitialized) return

        val currentUser = mAuth.currentUser
        if (currentUser != null) {
            // favoritesRef is only set while a user is signed in. When signed out, every
            // favoritesRef?. call is skipped and only the local preference changes.
            favoritesRef = mDatabase.child("Favorites").child(currentUser.uid)
            favoritesRef!!.keepSynced(true)
            // A value listener also fires after this fragment's own setValue calls, so the
            // in-memory string is rebuilt from the stored form after each toggle by a signed-in
            // user.
            favoritesRef!!.addValueEventListener(object: ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value != null) {
                        // The stored value has no "*" separators; it is copied to preferences
                        // first because loadFavorites reads from there.
                        favorites = dataSnapshot.value!!.toString()
                        val ffavor = mSettings.edit()
                        ffavor.putString(favoritesKey, favorites)
                        ffavor.apply()
                        loadFavorites() } }
            })
        }
        else {
            favoritesRef = null
            // Signed out, favorites come only from the local preference.
            loadFavorites()
        }
    }

    /**
     * Left-pads with zeros to six characters, adding at most five zeros: "42" becomes "000042",
     * and values of six or more characters are returned unchanged.
     */
    fun padNumber(value: String): String
    {
        var stringLong = value
        if (stringLong.length < 6) stringLong = "0$stringLong"
        if (stringLong.length < 6) stringLong = "0$stringLong"
        if (stringLong.length < 6) stringLong = "0$stringLong"
        if (stringLong.length < 6) stringLong = "0$stringLong"
        if (stringLong.length < 6) stringLong = "0$stringLong"
        return stringLong
    }

    /**
     * Turns the stored form into the in-memory form and refreshes both rows that show hearts.
     */
    private fun loadFavorites() {

            if (mSettings.contains(favoritesKey))
                // When the key is missing, favorites keeps whatever it already holds.
                favorites = mSettings.getString(favoritesKey, "").toString()
            // The stored list is 6-digit numbers without separators; put a "*" after each one
            for (i in favorites.length / 6 downTo 1)
                // Inserting from the end toward the start keeps the earlier offsets valid:
                // "000012000345" becomes "000012000345*" at offset 12, then "000012*000345*" at
                // offset 6.
                favorites = StringBuilder(favorites).insert(i * 6, "*").toString()

        mAdapter.notifyItemChanged(1)
        mAdapter.notifyItemChanged(2)
    }

    /**
     * The adapter uses only the size of this one-entry list, so the screen has 3 + 1 = 4 rows; the
     * TITLE value is not read by the binding code.
     */
    private fun setupMainList() {
        val listMenu = ArrayList<HashMap<String, Any>>()
        val hashMap = HashMap<String, Any>()

        hashMap["TITLE"] = getText(R.string.textCategory1)
        listMenu.add(hashMap)

        val recycleMenu = mainView?.findViewById<RecyclerView>(R.id.recycleView)
        val layoutManager = LinearLayoutManager(context!!)
        recycleMenu!!.setHasFixedSize(true)
        recycleMenu.layoutManager = layoutManager
        val adapter = MainMenuAdapter(listMenu)
        // Kept in a field so the Firebase listeners, loadFavorites and onResume can trigger
        // rebinds.
        mAdapter = adapter
        recycleMenu.adapter = adapter
    }

    private fun showSnackbar(text: String) {
        // Requires the hosting activity to have a ConstraintLayout with id mainLayout.
        val snackbar = Snackbar.make(requireActivity().findViewById<ConstraintLayout>(R.id.mainLayout),
            text, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    /**
     * Row layout is fixed by position: 0 is the menu, 1 is the daily recipe, 2 is the new-recipes
     * strip, and 3 falls back to the category grid.
     */
    inner class MainMenuAdapter(private val items: ArrayList<HashMap<String, Any>>?) :
        RecyclerView.Adapter<MainMenuAdapter.MainMenuViewHolder>() {

        private val typeRecipe = 1
        private val typeMenu = 2
        private val typeNew = 3
        /**
         * Holds the pool created by the most recently built strip or grid holder; binding hands it
         * to the nested RecyclerView.
         */
        private var sharedPool: RecyclerView.RecycledViewPool? = null

        /**
         * Only the views for the given type are looked up; the rest stay null, so a position must
         * be bound with the holder made for its own type, or the !! accesses will throw.
         */
        inner class MainMenuViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
            // menu
            var breakfastButton: CardView? = null
            var lunchButton: CardView? = null
            var dinnerButton: CardView? = null
            var supperButton: CardView? = null

            // recipes
            var titleText: TextView? = null
            var recipeImage: SelectableRoundedImageView? = null
            var kolText: TextView? = null
            var markText: TextView? = null
            var cardView: CardView? = null
            var ingredientsText: TextView? = null
            var favorButton: ImageView? = null
            var shareButton: ImageView? = null

            // category and new recipes lists
            var categoryName: TextView? = null
            var categoryRecycler: RecyclerView? = null
            var newRecycler: RecyclerView? = null
            var seeMoreButton: TextView? = null

            init {
                when (viewType) {
                    typeRecipe -> {
                        titleText = view.findViewById(R.id.textTitle)
                        recipeImage = view.findViewById(R.id.imageRecipe)
                        kolText = view.findViewById(R.id.textKol)
                        markText = view.findViewById(R.id.textMark)
                        cardView = view.findViewById(R.id.cardView)
                        ingredientsText = view.findViewById(R.id.textIngredients)
                        favorButton = view.findViewById(R.id.buttonFavor)
                        shareButton = view.findViewById(R.id.buttonShare)
                    }
                    typeMenu -> {
                        breakfastButton = view.findViewById(R.id.breakfastButton)
                        lunchButton = view.findViewById(R.id.lunchButton)
                        dinnerButton = view.findViewById(R.id.dinnerButton)
                        supperButton = view.findViewById(R.id.supperButton)
                    }
                    typeNew -> {
                        categoryName = view.findViewById(R.id.nameCategory)
                        newRecycler = view.findViewById(R.id.recycleView)
                        seeMoreButton = view.findViewById(R.id.buttonSeeMore)
                        // Each new holder of this kind replaces the adapter-level pool.
                        sharedPool = RecyclerView.RecycledViewPool()
                    }
                    else -> {
                        categoryName = view.findViewById(R.id.nameCategory)
                        categoryRecycler = view.findViewById(R.id.recycleView)
                        sharedPool = RecyclerView.RecycledViewPool()
                    }
                }
            }
        }


        override fun getItemCount(): Int {
            if (items == null) return 0
            // Three fixed rows plus the items; with the one-entry list from setupMainList that is
            // positions 0 through 3.
            return 3 + items.size
        }

        override fun getItemViewType(position: Int): Int {
            when (position) {
                0 -> return typeMenu
                1 -> return typeRecipe
                2 -> return typeNew
            }
            // Position 3 gets the default type 0, which onCreateViewHolder and the holder's init
            // handle in their else branches as the category grid.
            return super.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainMenuViewHolder {

            var v: View

            when (viewType) {
                typeRecipe -> {
                    v = LayoutInflater.from(parent.context).inflate(R.layout.item_for_main_daily,
                        parent, false)
                }
                typeMenu -> {
                    v = LayoutInflater.from(parent.context).inflate(R.layout.item_for_menu,
                        parent, false)
                }
                typeNew -> {
                    v = LayoutInflater.from(parent.context).inflate(R.layout.item_menu_with_recycleview_new,
                        parent, false)
                }
                else -> {
                    v = LayoutInflater.from(parent.context).inflate(R.layout.item_menu_with_recycleview_category,
                        parent, false)
                }
            }

            return MainMenuViewHolder(v, viewType)
        }

        override fun onBindViewHolder(holder: MainMenuViewHolder, position: Int) {

            when (position) {
                0 -> {
                    // When the first recipe's promoCount is zero the menu row is collapsed
                    // instead; each button passes its own fixed code to openMealCategory.
                    if (recipes[0].promoCount != 0) {
                        holder.breakfastButton!!.setOnClickListener {
                            (activity as HomeActivity).openMealCategory(100)
                        }
                        holder.lunchButton!!.setOnClickListener {
                            (activity as HomeActivity).openMealCategory(102)
                        }
                        holder.dinnerButton!!.setOnClickListener {
                            (activity as HomeActivity).openMealCategory(103)
                        }
                        holder.supperButton!!.setOnClickListener {
                            (activity as HomeActivity).openMealCategory(101)
                        }

                        Glide.with(getContext()!!).load(R.drawable.brekfast_search)
                            .into(holder.itemView.findViewById<ImageView>(R.id.imageBreakfast))
                        Glide.with(getContext()!!).load(R.drawable.lunch_search)
                            .into(holder.itemView.findViewById<ImageView>(R.id.imageLunch))
                        Glide.with(getContext()!!).load(R.drawable.dinner_search)
                            .into(holder.itemView.findViewById<ImageView>(R.id.imageDinner))
                        Glide.with(getContext()!!).load(R.drawable.supper_search)
                            .into(holder.itemView.findViewById<ImageView>(R.id.imageSupper))
                    } else {
                        // Zero height plus GONE removes the row's space in the list without
                        // removing the position, so the other positions keep their meaning.
                        val layoutParams = holder.itemView.layoutParams
                        layoutParams.height = 0
                        holder.itemView.layoutParams = layoutParams
                        holder.itemView.visibility = View.GONE
                    }
                }
                1 -> {
                    holder.titleText!!.text = recipes[dayIndex].title
                    RecipeImageLoader().loadFullImage(
                        recipes[dayIndex].number.toString(),
                        holder.recipeImage!!,
                        context!!
                    )

                    holder.cardView!!.setOnClickListener {
                        (activity as HomeActivity).openRecipe(recipes[dayIndex].index)
                    }

                    holder.kolText!!.text = kolRandom.toString()

                    // A whole-number rating is shown without decimals and any other value with one
                    // decimal: 4.0 shows "4", and 3.6666667 shows "3.7".
                    if (Math.floor(kolStarsRandom.toDouble()).toFloat() == kolStarsRandom) {
                        holder.markText!!.text = String.format(roundUp2(kolStarsRandom, 0).toString())
                    } else {
                        holder.markText!!.text = String.format(roundUp2(kolStarsRandom, 1).toString())
                    }

                    // Counts lines with trailing empty entries dropped: "a\nb\n" splits to ["a",
                    // "b", ""] and counts as 2.
                    holder.ingredientsText!!.text = String.format(
                        getString(
                            R.string.ingredientsPlusSteps,
                            recipes[dayIndex].ingredients.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.size.toString(),
                            recipes[dayIndex].steps.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.size.toString()
                        )
                    )

                    // The heart is filled when the padded number appears in the in-memory string.
                    if (favorites.contains(
                            padNumber(
                                recipes[dayIndex].number.toString()
                            )
                        )
                    ) {
                        holder.favorButton!!.setImageResource(R.drawable.ic_heart_black_24dp)
                        holder.favorButton!!.setColorFilter(
                            ContextCompat.getColor(
                                context!!,
                                R.color.activeFavor
                            )
                        )
                    } else {
                        holder.favorButton!!.setImageResource(R.drawable.ic_heart_outline_black_24dp)
                        holder.favorButton!!.setColorFilter(
                            ContextCompat.getColor(
                                context!!,
                                R.color.tintForIcon
                            )
                        )
                    }

                    holder.favorButton!!.setOnClickListener {
                        val ffavor = mSettings.edit()
                        if (favorites.contains(
                                padNumber(
                                    recipes[dayIndex].number.toString()
                                )
                            )
                        ) {
                            holder.favorButton!!.setImageResource(R.drawable.ic_heart_outline_black_24dp)
                            holder.favorButton!!.setColorFilter(
                                ContextCompat.getColor(
                                    context!!,
                                    R.color.tintForIcon
                                )
                            )
                            // Removing "number*" keeps the in-memory form consistent; the stored
                            // copy is the same string with every "*" removed.
                            favorites = favorites.replace(
                                padNumber(
                                    recipes[dayIndex].number.toString()
                                ) + "*",
                                ""
                            )
                            val fStr =
                                favorites.replace("*", "")
                            ffavor.putString(
                                favoritesKey,
                                fStr
                            )
                            ffavor.apply()
                            // Skipped when signed out, because favoritesRef is then null.
                            favoritesRef?.setValue(fStr)
                            showSnackbar(getText(R.string.dellFromFavorites) as String)
                        } else {
                            holder.favorButton!!.setImageResource(R.drawable.ic_heart_black_24dp)
                            holder.favorButton!!.setColorFilter(
                                ContextCompat.getColor(
                                    context!!,
                                    R.color.activeFavor
                                )
                            )
                            // Adding appends the padded number to the stored form, and "number*"
                            // to the in-memory form: "000012*" plus 345 stores "000012000345" and
                            // keeps "000012*000345*".
                            val fStr =
                                favorites.replace(
                                    "*",
                                    ""
                                ) + padNumber(recipes[dayIndex].number.toString())
                            ffavor.putString(
                                favoritesKey,
                                fStr
                            )
                            ffavor.apply()
                            favoritesRef?.setValue(fStr)
                            favorites =
                                favorites + padNumber(recipes[dayIndex].number.toString()) + "*"
                            showSnackbar(getText(R.string.addedToFavorites) as String)
                        }
                    }

                    holder.shareButton!!.setOnClickListener {
                        createShareLink(recipes[dayIndex].number.toString())
                    }
                }
                2 -> {
                    // The strip is hidden when the last recipe's kolCount is zero, using the same
                    // collapse as the menu row.
                    if (recipes.last().kolCount != 0) {
                        holder.newRecycler!!.setHasFixedSize(true)
                        holder.newRecycler!!.setRecycledViewPool(sharedPool)
                        holder.categoryName!!.text = getString(R.string.textNewRecipes)
                        val layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
                        layoutManager.initialPrefetchItemCount = 3
                        holder.newRecycler!!.layoutManager = layoutManager
                        // The adapter shares listRandom, so its positions line up with kolFeedNew
                        // and kolStarsNew.
                        val adapter = RandomListAdapter(listRandom)
                        holder.newRecycler!!.adapter = adapter
                        holder.seeMoreButton!!.setOnClickListener {
                            (activity as HomeActivity).openRecipeList()
                        }
                    } else {
                        val layoutParams = holder.itemView.layoutParams
                        layoutParams.height = 0
                        holder.itemView.layoutParams = layoutParams
                        holder.itemView.visibility = View.GONE
                    }
                }
                3 -> {
                    holder.categoryName!!.text = getText(R.string.textCategory)
                    // Four placeholder entries only set the grid's cell count; CategoryAdapter
                    // chooses the content by position.
                    var listCategory: ArrayList<Int> = ArrayList()
                    listCategory.add(0)
                    listCategory.add(0)
                    listCategory.add(0)
                    listCategory.add(0)
                    holder.categoryRecycler!!.setRecycledViewPool(sharedPool)
                    // GridLayoutManager extends LinearLayoutManager, so the two-column grid fits
                    // this declared type.
                    val layoutManager: LinearLayoutManager = GridLayoutManager(context!!, 2)
                    layoutManager.initialPrefetchItemCount = 3
                    holder.categoryRecycler!!.layoutManager = layoutManager
                    val adapter = CategoryAdapter(listCategory)
                    holder.categoryRecycler!!.adapter = adapter
                }
            }
        }
    }

    /**
     * Each cell binds a fixed image string and name for its position, and a click calls
     * openMealCategory with that position.
     */
    inner class CategoryAdapter(private val items: ArrayList<Int>?) :
        RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {


        inner class CategoryViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
            var categoryImage: SelectableRoundedImageView
            var categoryName: TextView

            init {
                categoryImage = view.findViewById(R.id.imageRecipe)
                categoryName = view.findViewById(R.id.textCategory)
            }
        }

        override fun getItemCount(): Int {
            // With the four entries passed from row 3, this gives four cells, positions 0 through
            // 3.
            return if (items != null && items.size != 0) {
                items.size
            } else 0
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_for_main_category,
                parent, false)
            return CategoryViewHolder(v, viewType)
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {

            when (position) {
                0 -> {
                    RecipeImageLoader().loadRecipeImage(getString(R.string.imageCategory1), holder.categoryImage, context!!)
                    holder.itemView.setOnClickListener {
                        (activity as HomeActivity).openMealCategory(position)
                    }
                    holder.categoryName.text = getString(R.string.textCategory1)
                }
                1 -> {
                    RecipeImageLoader().loadRecipeImage(getString(R.string.imageCategory2), holder.categoryImage, context!!)
                    holder.itemView.setOnClickListener {
                        (activity as HomeActivity).openMealCategory(position)
                    }
                    holder.categoryName.text = getString(R.string.textCategory2)
                }
                2 -> {
                    RecipeImageLoader().loadRecipeImage(getString(R.string.imageCategory3), holder.categoryImage, context!!)
                    holder.itemView.setOnClickListener {
                        (activity as HomeActivity).openMealCategory(position)
                    }
                    holder.categoryName.text = getString(R.string.textCategory3)
                }
                3 -> {
                    RecipeImageLoader().loadRecipeImage(getString(R.string.imageCategory4), holder.categoryImage, context!!)
                    holder.itemView.setOnClickListener {
                        (activity as HomeActivity).openMealCategory(position)
                    }
                    holder.categoryName.text = getString(R.string.textCategory4)
                }
                4 -> {
                    RecipeImageLoader().loadRecipeImage(getString(R.string.imageCategory5), holder.categoryImage, context!!)
                    holder.itemView.setOnClickListener {
                        (activity as HomeActivity).openMealCategory(position)
                    }
                    holder.categoryName.text = getString(R.string.textCategory5)
                }
            }
        }

    }

    /**
     * Items are indices into recipes; each position also indexes the parallel count and rating
     * lists filled by the Firebase listeners.
     */
    inner class RandomListAdapter(private val items: ArrayList<Int>?) :
        RecyclerView.Adapter<RandomListAdapter.RandomListViewHolder>() {

        inner class RandomListViewHolder(view: View, viewType: Int) :
            RecyclerView.ViewHolder(view) {
            var recipeImage: SelectableRoundedImageView
            var titleText: TextView
            var kolText: TextView
            var markText: TextView
            var ingredientsText: TextView
            var favorButton: ImageView

            init {
                titleText = view.findViewById(R.id.textTitle)
                recipeImage = view.findViewById(R.id.imageRecipe)
                kolText = view.findViewById(R.id.textKol)
                markText = view.findViewById(R.id.textMark)
                ingredientsText = view.findViewById(R.id.textIngredients)
                favorButton = view.findViewById(R.id.buttonFavor)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RandomListViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_for_random_list,
                parent, false)
            return RandomListViewHolder(v, viewType)
        }

        override fun getItemCount(): Int {
            if (items == null) return 0
            return items.size
        }

        override fun onBindViewHolder(holder: RandomListViewHolder, position: Int) {
            holder.titleText.text = recipes[items!![position]].title

            RecipeImageLoader().loadRecipeImage(recipes[items[position]].number.toString(),
                holder.recipeImage, context!!)
            // The click handler captures the position from bind time and opens that recipe's
            // index.
            holder.itemView.setOnClickListener {
                (activity as HomeActivity).openRecipe(recipes[items[position]].index)
            }

            holder.kolText.text = kolFeedNew[position].toString()
            // Same display rule as the daily card: whole ratings show no decimals, others one
            // decimal rounded half up.
            if (Math.floor(kolStarsNew[position].toDouble()).toFloat() == kolStarsNew[position]) {
                holder.markText.text = String.format(roundUp2(kolStarsNew[position], 0).toString())
            } else {
                holder.markText.text = String.format(roundUp2(kolStarsNew[position], 1).toString())
            }

            holder.ingredientsText.text = String.format(getString(R.string.ingredientsPlusSteps,
                recipes[items[position]].ingredients.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.size.toString(),
                recipes[items[position]].steps.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.size.toString()))

            if (favorites.contains(padNumber(recipes[items[position]].number.toString())))
            {
                holder.favorButton.setImageResource(R.drawable.ic_heart_black_24dp)
                holder.favorButton.setColorFilter(ContextCompat.getColor(context!!, R.color.activeFavor))
            }
            else {
                holder.favorButton.setImageResource(R.drawable.ic_heart_outline_black_24dp)
                holder.favorButton.setColorFilter(ContextCompat.getColor(context!!, R.color.tintForIcon))
            }

            holder.favorButton.setOnClickListener {
                val ffavor = mSettings.edit()
                // Toggling follows the same two-form scheme as the daily card, so both rows read
                // and write the shared favorites string.
                if (favorites.contains(padNumber(recipes[items[position]].number.toString())))
                {
                    holder.favorButton.setImageResource(R.drawable.ic_heart_outline_black_24dp)
                    holder.favorButton.setColorFilter(ContextCompat.getColor(context!!, R.color.tintForIcon))
                    favorites = favorites.replace(padNumber(recipes[items[position]].number.toString()) + "*", "")
                    val fStr = favorites.replace("*", "")
                    ffavor.putString(favoritesKey, fStr)
                    ffavor.apply()
                    favoritesRef?.setValue(fStr)
                    showSnackbar(getText(R.string.dellFromFavorites) as String)
                }
                else {
                    holder.favorButton.setImageResource(R.drawable.ic_heart_black_24dp)
                    holder.favorButton.setColorFilter(ContextCompat.getColor(context!!, R.color.activeFavor))
                    val fStr = favorites.replace("*", "") + padNumber(recipes[items[position]].number.toString())
                    ffavor.putString(favoritesKey, fStr)
                    ffavor.apply()
                    favoritesRef?.setValue(fStr)
                    favorites = favorites + padNumber(recipes[items[position]].number.toString()) + "*"
                    showSnackbar(getText(R.string.addedToFavorites) as String)
                }
            }
        }
    }

    /**
     * Building from the float's string form keeps the digits the float prints: 2.25F at scale 1
     * rounds half up to 2.3.
     */
    fun roundUp2(value: Float, scale: Int): BigDecimal {
        var bd = BigDecimal("" + value)
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP)
        return bd
    }

    /**
     * Builds a long dynamic link for a recipe page and its image, shortens it, and offers the
     * short link through the system share sheet.
     */
    private fun createShareLink(recipeNumber: String) {

        // The page path is "recipe" plus the six-digit number plus ".html", e.g.
        // recipe000042.html.
        val deepLink = Uri.parse(getString(R.string.url_for_deeplink)+ "recipe" + padNumber(recipeNumber) + ".html")
        val domain = getString(R.string.domen_deeplink)
        val image = Uri.parse("" + getText(R.string.url_for_recipes) + getText(R.string.path_to_database) + "images/img" + padNumber(recipeNumber) + ".jpg")

        // The preview title always comes from the recipe of the day, whatever number is passed in;
        // the only caller passes that recipe's number.
        val builder = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(deepLink)
            .setDomainUriPrefix(domain)
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder(requireActivity().packageName).setMinimumVersion(getString(R.string.version_for_share_link).toInt()).build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder().setTitle(recipes[dayIndex].title).setImageUrl(image).build())
            .buildDynamicLink()

        // The second builder only shortens the long URI produced above; sharing happens only when
        // shortening succeeds, and a failure shows a snackbar instead.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(builder.uri)
            .buildShortDynamicLink()
            .addOnSuccessListener { shortDynamicLink ->
                val shortLink = shortDynamicLink.shortLink
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString())
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(shareIntent, getText(R.string.textShare)))
            }
            .addOnFailureListener { showSnackbar(getText(R.string.textShareError).toString()) }
    }
}
