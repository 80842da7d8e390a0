// The start command's host: Robolectric stands in for the Android device. It opens MainActivity
// with the stub server running, shows each tab, prints the texts visible on each screen and draws
// each screen into target/screens/<tab>.png.
package stubhost

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jj.camera.mihac.R
import com.jj.camera.mihac.TestSupport
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val activity = TestSupport.startApp()
        val out = File("target/screens").apply { mkdirs() }
        for ((name, tab) in listOf("camera" to R.id.tab_camera, "callshow" to R.id.tab_callshow, "wallpaper" to R.id.tab_wallpaper)) {
            activity.findViewById<View>(tab).performClick()
            // Lets the screen's network loads and images arrive, and the clock run their fade-ins.
            val end = System.currentTimeMillis() + 3000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
            val root = activity.window.decorView
            println("== $name")
            texts(root).forEach { println("  $it") }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  -> ${File(out, "$name.png").absolutePath}")
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
