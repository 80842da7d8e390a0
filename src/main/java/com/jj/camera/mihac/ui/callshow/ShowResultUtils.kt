package com.jj.camera.mihac.ui.callshow

import com.google.gson.Gson
import com.jj.camera.mihac.util.MmkvUtil

/**
 * The videos set as call show, oldest first, kept in MmkvUtil as JSON.
 */
object ShowResultUtils {
    private const val KEY = "ShowHistory"

    fun getHistoryList(): MutableList<VideoListBean.DataDTO> =
        MmkvUtil.getString(KEY)?.let { Gson().fromJson(it, Array<VideoListBean.DataDTO>::class.java).toMutableList() }
            ?: mutableListOf()

    fun insertHistory(bean: VideoListBean.DataDTO) {
        MmkvUtil.set(KEY, Gson().toJson(getHistoryList() + bean))
    }
}
