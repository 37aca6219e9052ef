/*
 * Launches whatever activity the manifest names as the launcher entry, prints the non-empty texts
 * of its view tree and renders its window to a PNG. texts walks the hierarchy depth first, so the
 * texts print in child order. Native graphics mode and the fixed screen qualifiers give the decor
 * view real pixels and a size to draw into.
 */
package ru.veltavan.greatpost

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host here, Robolectric, as a launcher does: `mvn -B test -Dtest=Launch`.
 * Prints the texts that the first screen shows and writes it to target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // !! fails here if the package declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        Robolectric.buildActivity(launcher, intent).setup().use { controller ->
            val screen = controller.get().window.decorView
            println("${launcher.simpleName}: ${texts(screen).filter { it.isNotEmpty() }.joinToString(" | ")}")
            // setup has already laid the window out, so the decor view's width and height come
            // from the qualifiers, for example 360dp at xhdpi is 720 pixels wide.
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/launch.png")
        }
    }
}
