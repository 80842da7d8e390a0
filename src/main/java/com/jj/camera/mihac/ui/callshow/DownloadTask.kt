package com.jj.camera.mihac.ui.callshow

/**
 * One running download: bytes received so far and the whole length (-1 while unknown).
 */
class DownloadTask {
    @Volatile
    var current = 0L
    @Volatile
    var total = -1L

    /** Percent done, 0 to 100. */
    fun progress(): Float = if (total > 0) current * 100f / total else 0f
}
