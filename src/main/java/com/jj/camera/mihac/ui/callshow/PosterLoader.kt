package com.jj.camera.mihac.ui.callshow

import android.content.Context
import com.bumptech.glide.Glide

/**
 * Loads the posters: Glide under the pager's name (with(context).load(url).into(view)).
 */
object PosterLoader {
    fun with(context: Context) = Glide.with(context)
}
