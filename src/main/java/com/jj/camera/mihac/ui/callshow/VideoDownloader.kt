package com.jj.camera.mihac.ui.callshow

import com.jj.camera.mihac.App
import java.io.File
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Downloads each url once. Videos go into the app's files, and the audio split from each one
 * goes into audio/ under the same name.
 */
object VideoDownloader {

    fun download(url: String?, listener: DownloadListener) =
        download(url, File(getVideoPath(url)), listener)

    /**
     * A file already there is reported at once through onAlreadyDownload. Otherwise the url is
     * fetched on a new thread into a part file, which becomes the target only when complete.
     */
    fun download(url: String?, target: File, listener: DownloadListener) {
        if (target.exists()) {
            listener.onAlreadyDownload()
            return
        }
        val task = DownloadTask()
        listener.onStart(task)
        Thread {
            val part = File(target.path + ".part")
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode !in 200..299) {
                    listener.onError(task, connection.responseCode)
                    return@Thread
                }
                task.total = connection.contentLengthLong
                listener.onPrepare(task)
                target.parentFile?.mkdirs()
                connection.inputStream.use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var shown = -1
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            task.current += read
                            // One report per whole percent, not per buffer.
                            if (task.progress().toInt() != shown) {
                                shown = task.progress().toInt()
                                listener.onDownloading(task)
                            }
                        }
                    }
                }
                if (!part.renameTo(target)) throw java.io.IOException("cannot save $target")
                listener.onCompleted(task)
            } catch (e: Exception) {
                part.delete()
                listener.onError(task, -1)
            }
        }.start()
    }

    fun getVideoPath(url: String?): String = File(App.instance.filesDir, "video/${name(url)}.mp4").path

    fun getAudioPath(url: String?): String = File(App.instance.filesDir, "audio/${name(url)}.m4a").path

    private fun name(url: String?): String =
        BigInteger(1, MessageDigest.getInstance("MD5").digest(url.toString().toByteArray())).toString(16)
}
