package com.seltaria.pierecipes

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not part of the test run): launches the app, saves
 * target/start.png and prints the visible texts. -Daction=… and -Dextras=key=value,… go on the
 * launch intent (dayRecipe as a number, other extras as text).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    @Test
    fun start() {
        val intent = Launch.launcherIntent()
        System.getProperty("action")?.takeIf { it.isNotEmpty() }?.let { intent.action = it }
        System.getProperty("extras")?.split(",")?.filter { "=" in it }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            if (key == "dayRecipe") intent.putExtra(key, value.toInt()) else intent.putExtra(key, value)
        }
        val activity = Launch.start(intent).get()
        Launch.screenshot(activity, File("target/start.png"))
        println("Screenshot: target/start.png")
        Launch.texts(activity.window.decorView).forEach { println("  $it") }
    }
}
