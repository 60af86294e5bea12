/*
 * Runs the app under Robolectric with native graphics so the launcher activity lays out and draws.
 * The local API server stays up only inside the use block, closing after the recursive show prints
 * the view tree and the picture is saved.
 */
package com.vtosters.lite

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import localserver.LocalApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): with the local API server up, launches the manifest's launcher activity, prints
 * the screen's views and texts, and draws the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        LocalApiServer.start().use {
            val context = RuntimeEnvironment.getApplication()
            // The !! needs a launcher activity in the manifest; without one the test stops here.
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Runs tasks still queued on the main looper after setup so their effects show; it
            // does not wait for background threads.
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            println("${activity.javaClass.name} (${root.width}x${root.height})")
            show(root, 1)
            val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(screen))
            File("target").mkdirs()
            File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: target/screen.png")
        }
    }

    private fun show(view: View, depth: Int) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        // An empty TextView prints its hint, or hint "" when it has none.
        val text = (view as? TextView)?.let { if (it.text.isNotEmpty()) " \"${it.text}\"" else " hint \"${it.hint ?: ""}\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text + if (view.isEnabled) "" else " (disabled)")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), depth + 1)
    }
}
