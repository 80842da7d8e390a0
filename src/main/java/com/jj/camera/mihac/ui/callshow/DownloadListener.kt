package com.jj.camera.mihac.ui.callshow

/**
 * Download listener: the call-show videos and the wallpapers report through it. The task's
 * callbacks come from the download thread; onAlreadyDownload comes at once from the caller's.
 */
interface DownloadListener {
    fun onStart(task: DownloadTask?)
    fun onPrepare(task: DownloadTask?)
    fun onDownloading(task: DownloadTask?)
    fun onCompleted(task: DownloadTask?)
    fun onCancel(task: DownloadTask?)
    fun onError(task: DownloadTask?, code: Int)
    fun onPause(task: DownloadTask?)
    fun onAlreadyDownload()
}
