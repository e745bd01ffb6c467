/*
 * Launches the app as a cold first start and reads texts straight from each window's Compose
 * semantics tree rather than through a Compose test rule, so the dialog's separate window is seen
 * too. windows() gets every window's root view by reflection, screenTexts() walks those views to
 * their Compose roots and gathers text, and saveWindows() paints the same windows into one bitmap.
 * The test polls until the accept button appears.
 */
package com.aries.focuslist

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.aries.focuslist.data.preferences.dataStore
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: launches the manifest's launcher activity as Android would and
 * prints the texts on its screen, first as shown at once and then when the privacy dialog of a
 * first start is up. With -Drobolectric.graphicsMode=NATIVE it also saves a picture of the
 * windows in target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @Test
    fun launcherActivityShowsThePrivacyDialog() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Emptying the settings DataStore makes this a first start, so the privacy dialog is due.
        runBlocking { context.dataStore.edit { it.clear() } }
        // The launch intent comes from the package manager's manifest lookup, not from a named
        // activity class.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<Activity>(launch).use { scenario ->
            println("First screen: ${screenTexts()}")
            // Up to 100 rounds of 20 ms, about two seconds in all. Each round sleeps in real time
            // and then moves the paused main looper forward by the same span, so posted work and
            // coroutines advance.
            for (step in 1..100) {
                if ("同意并继续" in screenTexts()) break
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
            val texts = screenTexts()
            println("Screen: $texts")
            // Fails if the dialog never showed within the polling rounds.
            assertTrue(texts.containsAll(listOf("欢迎使用极致专注", "不同意", "同意并继续")))
            // The picture is only drawn when Robolectric renders natively.
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                scenario.onActivity { saveWindows(it, File("target/start-screen.png")) }
            }
        }
    }

    /** Every window of the app, the activity's first. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        // Reads the private mViews list of WindowManagerGlobal, which holds the root view of each
        // attached window.
        return global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
    }

    /** The texts of every Compose root as they are now, without waiting for the app to settle. */
    private fun screenTexts(): List<String> {
        // Descends through view groups to the views that implement ViewRootForTest, the Compose
        // hosts.
        fun roots(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.children.flatMap(::texts)
        // Only windows being shown count, and the unmerged tree keeps each Text node's string
        // separate.
        return windows().filter { it.isShown }.flatMap(::roots)
            .flatMap { texts(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** Draws the activity's window and the dialog's window above it into one PNG. */
    private fun saveWindows(activity: Activity, file: File) {
        val decor = activity.window.decorView
        // The bitmap is sized to the activity's decor view, so anything a window draws beyond it
        // is cut off.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (view in windows().filter { it.isShown }) {
            val at = IntArray(2).also(view::getLocationOnScreen)
            // Before each window other than the activity's, a translucent black wash dims
            // everything drawn so far.
            if (view !== decor) canvas.drawColor(0x66000000)
            canvas.save()
            // Moves the canvas to the window's screen position before drawing it, and restores it
            // afterwards for the next window.
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        // Creates the target directory when it is missing.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
