package com.seltaria.pierecipes

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dil.pierecipes.R
import com.google.android.material.tabs.TabLayout
import com.google.firebase.FirebaseApp
import com.vorlonsoft.android.rate.AppRate
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER intent, resolved. */
object Launch {

    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    /** As Android does when the process starts: the manifest's content providers first. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent = launcherIntent(), afterCreate: () -> Unit = {}): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        // Each start is a new process: no library singleton holds an earlier test's application.
        FirebaseApp.clearInstancesForTest()
        AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            ?.forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).create()
        afterCreate()
        controller.start().postCreate(null).resume().visible()
        idle()
        return controller
    }

    fun idle() {
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Draws the window frame by frame for half a second, as the display would: animations run. */
    fun frames(activity: Activity) {
        val root = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            root.draw(canvas)
        }
    }

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    fun texts(view: View): List<String> =
        views(view).filter { it.isShown && it is TextView && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * Base of the app's tests: signed out and an empty database before each test (the stand-ins
 * live as long as the process), and the started activities closed after it.
 */
open class AppTest {
    private val started = ArrayList<ActivityController<Activity>>()

    @Before
    fun resetServices() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @After
    fun closeActivities() {
        started.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        Launch.idle()
    }

    fun start(intent: Intent = Launch.launcherIntent(), afterCreate: () -> Unit = {}): Activity =
        Launch.start(intent, afterCreate).also { started.add(it) }.get()

    fun home(action: String? = null, vararg extras: Pair<String, Any>): HomeActivity {
        val intent = Launch.launcherIntent()
        intent.action = action ?: intent.action
        extras.forEach { (key, value) -> if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String) }
        return start(intent) as HomeActivity
    }

    /** The user comes back to an activity that another one covered. */
    fun returnTo(activity: Activity) {
        started.single { it.get() === activity }.pause().stop().restart().start().resume()
        Launch.idle()
    }

    /** Starts the activity that the given one asked for last. */
    fun next(activity: Activity): Activity = start(shadowOf(activity).nextStartedActivity)

    val recipes get() = HomeActivity.recipes

    fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    /** A row of the home screen: 0 meal-time menu, 1 daily recipe, 2 new recipes, 3 categories. */
    fun row(activity: HomeActivity, position: Int): View =
        activity.findViewById<RecyclerView>(R.id.recycleView).findViewHolderForAdapterPosition(position)!!.itemView

    fun newCards(activity: HomeActivity) = row(activity, 2).findViewById<RecyclerView>(R.id.recycleView)
        .let { list -> (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView } }

    /** A new-recipes card of another recipe than the daily one (the last ten include it). */
    fun otherNewCard(activity: HomeActivity) = newCards(activity).first { text(it, R.id.textTitle) != recipes[50].title }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun shown(activity: HomeActivity) = activity.supportFragmentManager.findFragmentById(R.id.container)

    fun selectTab(activity: HomeActivity, position: Int) {
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!.select()
        Launch.idle()
    }

    /** The lines of the list screen (fragment_list) shown in the activity. */
    fun listed(activity: Activity): List<String> =
        activity.findViewById<ListView>(R.id.listItems).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    fun tapLine(activity: Activity, position: Int) {
        val list = activity.findViewById<ListView>(R.id.listItems)
        list.performItemClick(list, position, 0)
        Launch.idle()
    }

    fun shows(activity: Activity, text: String) = text in Launch.texts(activity.window.decorView)

    fun click(view: View) {
        view.performClick()
        Launch.idle()
    }
}
