/*
 * Flips the stored mute flag: each call reads isNoVoice, sets the player volume and icon to the
 * opposite state, then saves the new flag.
 */
package com.jj.camera.mihac.ui.callshow

import android.widget.ImageView
import com.jj.camera.mihac.R
import com.jj.camera.mihac.util.MmkvUtil

/**
 * 切换静音状态：更新 iv_voice 图标并持久化 isNoVoice，同步设置音量。
 */
class VoiceToggleAction(private val activity: VideoListActivity) : (() -> Unit) {
    override fun invoke() {
        // Any exception is swallowed; if one occurs midway, the volume may already have changed
        // while the flag is not yet saved.
        try {
            if (MmkvUtil.getBoolean("isNoVoice")) {
                MyVideoPlayer.setVolume(1)
                activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.voice)
                MmkvUtil.set("isNoVoice", false)
            } else {
                MyVideoPlayer.setVolume(0)
                activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.voice_no)
                MmkvUtil.set("isNoVoice", true)
            }
        } catch (e: Exception) {
        }
    }
}
