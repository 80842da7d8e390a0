/*
 * Holds a wallpaper category, its URL list and its tab selection state.
 */
package com.jj.camera.mihac.ui.wallp

class WallPaperBean {
    var isSelect: Boolean? = false
    var title: String? = null
    var wallpapers: MutableList<String>? = null
}
