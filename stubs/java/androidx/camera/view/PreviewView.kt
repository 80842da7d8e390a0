// Stand-in for CameraX's PreviewView (androidx.camera:camera-view), which is not served: it shows
// the bound lens as a plain colour.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), Preview.SurfaceProvider {
    val surfaceProvider: Preview.SurfaceProvider
        get() = this

    override fun onSurfaceRequested(camera: CameraSelector?) {
        setBackgroundColor(if (camera == null) Color.BLACK else camera.color)
    }
}
