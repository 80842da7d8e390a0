package com.jj.camera.mihac.ui.callshow

import android.os.Handler
import android.os.Looper
import com.googlecode.mp4parser.FileDataSourceImpl
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import java.io.File
import java.io.FileOutputStream

/**
 * Splits a downloaded video: its audio track is written to its own file for the ring, and the
 * video file stays where it is.
 */
object Mp4Separater {

    fun interface Listener {
        fun onResult(success: Boolean?)
    }

    /**
     * Works on a new thread and reports on the main thread: true once the audio file is written,
     * false when the video can't be read or has no audio track.
     */
    fun separateMp4(videoPath: String, audioPath: String, listener: Listener) {
        Thread {
            val result = try {
                FileDataSourceImpl(videoPath).use { source ->
                    val audio = Movie()
                    MovieCreator.build(source).tracks.filter { it.handler == "soun" }.forEach { audio.addTrack(it) }
                    if (audio.tracks.isNotEmpty()) {
                        File(audioPath).parentFile?.mkdirs()
                        FileOutputStream(audioPath).use { DefaultMp4Builder().build(audio).writeContainer(it.channel) }
                    }
                    audio.tracks.isNotEmpty()
                }
            } catch (e: Exception) {
                false
            }
            Handler(Looper.getMainLooper()).post { listener.onResult(result) }
        }.start()
    }
}
