package com.vtosters.lite

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import localserver.LocalApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The program's start (README): with the local API server up, launches the manifest's launcher activity, prints
 * the screen's views and texts, and draws them (boxes and texts) to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        LocalApiServer.start().use {
            val context = RuntimeEnvironment.getApplication()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            println("${activity.javaClass.name} (${root.width}x${root.height})")
            val image = BufferedImage(root.width, root.height, BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = Color.WHITE
            g.fillRect(0, 0, root.width, root.height)
            show(root, 1, g)
            File("target").mkdirs()
            ImageIO.write(image, "png", File("target/screen.png"))
            println("screenshot: target/screen.png")
        }
    }

    private fun show(view: View, depth: Int, g: java.awt.Graphics2D) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.let { if (it.text.isNotEmpty()) " \"${it.text}\"" else " hint \"${it.hint ?: ""}\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text + if (view.isEnabled) "" else " (disabled)")
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        if (view is TextView) {
            if (view is Button) {
                g.color = if (view.isEnabled) Color(0x5181B8) else Color(0xC4D0DD)
                g.fillRect(at[0], at[1] + 4, view.width, view.height - 8)
            } else if (view is EditText) {
                g.color = Color.GRAY
                g.drawLine(at[0], at[1] + view.height - 6, at[0] + view.width, at[1] + view.height - 6)
            }
            g.color = when {
                view is Button -> Color.WHITE
                view.text.isEmpty() -> Color.GRAY
                else -> Color.BLACK
            }
            g.font = g.font.deriveFont(view.textSize)
            val shown = if (view.text.isEmpty()) view.hint?.toString().orEmpty() else view.text.toString()
            g.drawString(shown, at[0] + view.paddingLeft, at[1] + (view.height + view.textSize.toInt()) / 2)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), depth + 1, g)
    }
}
