package com.jj.camera.mihac.ui.callshow

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.mihac.R
import com.jj.camera.mihac.util.MmkvUtil

/**
 * Two-column grid item of a video: poster and name. The item whose downloaded video is the saved
 * call video ("CallPhoneVideo") is marked as set.
 */
class CSVideoListAdapter :
    BaseQuickAdapter<VideoListBean.DataDTO, BaseViewHolder>(R.layout.item_cs_video) {

    override fun convert(holder: BaseViewHolder, item: VideoListBean.DataDTO) {
        holder.setText(R.id.tv_video_name, item.nm)
        Glide.with(context).load(item.pvurl).into(holder.getView<ImageView>(R.id.iv_video_poster))
        val isSet = VideoDownloader.getVideoPath(item.url) == MmkvUtil.getString("CallPhoneVideo")
        holder.setGone(R.id.tv_video_set, !isSet)
    }
}
