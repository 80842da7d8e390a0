/*
 * Binds wallpaper image URLs into grid cells using Picasso. Each cell is loaded fitted to the
 * ImageView, center-cropped and passed through CircleCornerForm with argument 5.
 */
package com.jj.camera.mihac.ui.wallp

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.callshow.CircleCornerForm
import com.squareup.picasso.Picasso

class WallpaperAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.mh_item_wallp_fr_adapter2) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // An empty URL skips the load entirely, so the recycled ImageView keeps whatever image it
        // already shows.
        if (!TextUtils.isEmpty(item)) {
            // fit() sizes the request to the target view's measured bounds. It must be paired with
            // a crop mode such as centerCrop.
            Picasso.get().load(item)
                .fit()
                .centerCrop()
                .transform(CircleCornerForm(5))
                .into(holder.getView<ImageView>(R.id.iv_bg))
        }

    }
}
