package u3140u313du313eu313eu313fu313eu3140.u313fu313du3140u313fu313du313eu313du313e.u3140u313eu313eu313fu313du313eu3140u313eu313f.u3140u313eu313eu313fu313du313eu3140u313eu313f.u313fu3140u313du313du313du313eu313fu3140u313d

import android.os.Environment
import com.jj.camera.mihac.ui.callshow.VideoDownloader
import java.io.File

/**
 * Wallpaper files: each url is saved once into the pictures folder, with the same download code as
 * the call-show videos.
 */
object u3140u313eu313eu313fu313du313eu3140u313eu313f {

    fun savePath(url: String): String =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            url.substringAfter("//").replace('/', '_')).path

    fun isDownloaded(url: String) = File(savePath(url)).exists()

    fun download(url: String, listener: u3140u313eu313eu3140u313du3140u313du313d_2) {
        VideoDownloader.download(url, File(savePath(url)), listener)
    }
}
