/*
 * setDefaultRing inserts a MediaStore audio row flagged as a ringtone, copies the split audio file
 * into it, and points the default ringtone at that row. Any failure along the way ends in a toast,
 * and then the listener is not called.
 */
package com.jj.camera.mihac.ui.callshow

import android.app.Activity
import android.content.ContentValues
import android.media.RingtoneManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.jj.camera.mihac.util.ToastUtils
import java.io.File

object RingSetUtil {
    interface Listener {
        fun onSuccess()
    }

    /**
     * Copies the audio split from the video at url into the shared ringtones and makes it the
     * default ringtone. Needs WRITE_SETTINGS; the caller checks it.
     */
    fun setDefaultRing(activity: Activity, url: String?, name: String?, singer: String?, listener: Listener) {
        try {
            // Derived from the url as in VideoDownloader: audio/<MD5 hex of url>.m4a under the
            // app's files.
            val audio = File(VideoDownloader.getAudioPath(url))
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name ?: audio.name)
            values.put(MediaStore.MediaColumns.TITLE, name ?: audio.name)
            values.put(MediaStore.Audio.AudioColumns.ARTIST, singer)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4")
            // From Q on, the row is placed by relative path; older versions take an absolute file
            // path in the public Ringtones folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES)
            } else {
                val ringtones = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES)
                values.put(MediaStore.MediaColumns.DATA, File(ringtones, audio.name).path)
            }
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
            val resolver = activity.contentResolver
            // A null uri or stream fails the !! and lands in the catch like any other error.
            val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)!!
            resolver.openOutputStream(uri)!!.use { out -> audio.inputStream().use { it.copyTo(out) } }
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
            listener.onSuccess()
        } catch (e: Exception) {
            ToastUtils.showShort("铃声设置失败")
        }
    }
}
