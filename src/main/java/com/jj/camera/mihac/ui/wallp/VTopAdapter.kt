/*
 * Binds wallpaper category titles into tabs and colors each title by its bean's isSelect flag.
 * Callers switch the highlight by changing the flags and rebinding.
 */
package com.jj.camera.mihac.ui.wallp

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.mihac.R

/**
 * Wallpaper category tabs; the selected one is highlighted.
 */
class VTopAdapter : BaseQuickAdapter<WallPaperBean, BaseViewHolder>(R.layout.mh_item_wallp_fr) {


    override fun convert(holder: BaseViewHolder, item: WallPaperBean) {
        // The !! throws if isSelect was set to null. The bean defaults it to false.
        val select = item.isSelect!!
        if (select) {
            holder.setText(R.id.title, item.title)
            // The selected tab uses the accent color from the toutiao library resources, and
            // unselected tabs use a fixed gray.
            holder.setTextColor(R.id.title, ContextCompat.getColor(context, com.windmill.toutiao.R.color.colorAccent))
        } else {
            holder.setText(R.id.title, item.title)
            holder.setTextColor(R.id.title, Color.parseColor("#999999"))
        }


    }
}
