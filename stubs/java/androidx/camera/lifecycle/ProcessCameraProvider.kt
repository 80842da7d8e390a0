// Stand-in for CameraX (androidx.camera:camera-lifecycle), which is not served: binds the use
// cases to the chosen lens with no camera device behind them.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner

class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<UseCase>()

    /**
     * The lifecycle owner is ignored here, so nothing unbinds when it is destroyed; CameraX ties
     * bound use cases to that owner's lifecycle.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        val preview = useCases.filterIsInstance<Preview>().firstOrNull()
        useCases.forEach {
            it.camera = cameraSelector
            it.preview = preview
            bound += it
        }
        preview?.surfaceProvider?.onSurfaceRequested(cameraSelector)
        return object : Camera {}
    }

    fun unbind(vararg useCases: UseCase) {
        useCases.filter { bound.remove(it) }.forEach {
            it.camera = null
            (it as? Preview)?.surfaceProvider?.onSurfaceRequested(null)
        }
    }

    fun unbindAll() {
        unbind(*bound.toTypedArray())
    }

    companion object {
        internal val instance by lazy { ProcessCameraProvider() }
    }
}

suspend fun ProcessCameraProvider.Companion.awaitInstance(context: Context): ProcessCameraProvider =
    ProcessCameraProvider.instance
