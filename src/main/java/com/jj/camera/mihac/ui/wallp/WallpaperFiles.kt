package com.jj.camera.mihac.ui.wallp

import android.os.Environment
import com.jj.camera.mihac.ui.callshow.DownloadListener
import com.jj.camera.mihac.ui.callshow.VideoDownloader
import java.io.File

/**
 * Wallpaper files: each url is saved once into the pictures folder, with the same download code as
 * the call-show videos.
 */
object WallpaperFiles {

    fun savePath(url: String): String =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            url.substringAfter("//").replace('/', '_')).path

    fun isDownloaded(url: String) = File(savePath(url)).exists()

    fun download(url: String, listener: DownloadListener) {
        VideoDownloader.download(url, File(savePath(url)), listener)
    }
}
