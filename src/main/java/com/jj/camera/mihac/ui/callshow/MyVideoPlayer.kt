package com.jj.camera.mihac.ui.callshow

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/**
 * The pager's player: one volume (1 sound, 0 mute) for every player, applied to the one playing
 * now and to each one that starts.
 */
class MyVideoPlayer : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    companion object {
        var level = 1
            private set

        @JvmStatic
        fun setVolume(volume: Int) {
            level = volume
            (CURRENT_JZVD as? MyVideoPlayer)?.applyVolume()
        }
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        applyVolume()
    }

    private fun applyVolume() {
        mediaInterface?.setVolume(level.toFloat(), level.toFloat())
    }
}
