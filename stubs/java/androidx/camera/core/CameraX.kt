// Stand-in for CameraX (androidx.camera:camera-core), which is not served: no camera device runs
// here. Only the classes and members the camera home calls; a picture is a plain image of the
// preview's size in the colour of the bound lens.
package androidx.camera.core

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

interface Camera

class CameraSelector private constructor(internal val color: Int) {
    companion object {
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(0xFF546E7A.toInt())
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(0xFF8D6E63.toInt())
    }
}

abstract class UseCase {
    /** The lens and preview this use case is bound with; null while unbound. */
    internal var camera: CameraSelector? = null
    internal var preview: Preview? = null
}

class Preview private constructor() : UseCase() {
    /** Receives the bound lens (null when unbound) and shows its picture. */
    interface SurfaceProvider {
        fun onSurfaceRequested(camera: CameraSelector?)
    }

    internal var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
        surfaceProvider?.onSurfaceRequested(camera)
    }

    class Builder {
        fun build() = Preview()
    }
}

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor() : UseCase() {
    class Builder {
        fun build() = ImageCapture()
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** Writes a JPEG of the preview's size, filled with the lens colour, to the requested file. */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        val lens = camera
        val surface = preview?.surfaceProvider as? View
        if (lens == null || surface == null) {
            executor.execute { imageSavedCallback.onError(ImageCaptureException("Not bound to a camera", null)) }
            return
        }
        val bitmap = Bitmap.createBitmap(surface.width.coerceAtLeast(1), surface.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(lens.color)
        try {
            FileOutputStream(outputFileOptions.file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            executor.execute { imageSavedCallback.onImageSaved(OutputFileResults(Uri.fromFile(outputFileOptions.file))) }
        } catch (e: IOException) {
            executor.execute { imageSavedCallback.onError(ImageCaptureException("Cannot save the picture", e)) }
        }
    }
}
