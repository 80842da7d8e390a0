/*
 * Fetches one page of videos for a given value, appends it to the activity's shared list and
 * refreshes the adapter.
 */
package com.jj.camera.mihac.ui.callshow

import com.jj.camera.mihac.api.MHRetrofitClient
import java.util.UUID

class VideoListLoader(
    private val value: String,
    private val activity: VideoListActivity
) {

    suspend fun load() {
        try {
            val map = HashMap<String, Any>()
            map.put("a", value)
            // mSubId must be set before load(); otherwise the !! throws, the catch below swallows
            // it, and nothing loads.
            map["id"] = VideoListActivity.mSubId!!
            map["px"] = VideoListActivity.mFrom
            // 每页显示条数
            map["ps"] = 10
            //UUID
            // A fresh random id per request: 36 characters minus four hyphens leaves 32.
            map["tc"] = UUID.randomUUID().toString().replace("-", "")
            val videoListBean = MHRetrofitClient(4).service.getVideoList(map)

            videoListBean.data?.let {
                // A short page, such as 7 items against the page size of 10, means no more pages
                // exist, so scrolling for more is turned off.
                if (it.size < 10) {
                    activity.isCanScroll = false
                }
                VideoListActivity.mList?.addAll(it)
                activity.videoAdapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {

        }
    }
}
