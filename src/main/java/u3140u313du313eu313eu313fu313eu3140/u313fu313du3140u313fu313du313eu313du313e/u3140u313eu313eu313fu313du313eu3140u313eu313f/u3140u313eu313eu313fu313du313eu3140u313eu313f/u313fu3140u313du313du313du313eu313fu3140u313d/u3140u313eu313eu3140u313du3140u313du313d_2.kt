package u3140u313du313eu313eu313fu313eu3140.u313fu313du3140u313fu313du313eu313du313e.u3140u313eu313eu313fu313du313eu3140u313eu313f.u3140u313eu313eu313fu313du313eu3140u313eu313f.u313fu3140u313du313du313du313eu313fu3140u313d

/**
 * Download listener: the call-show videos and the wallpapers report through it. The task's
 * callbacks come from the download thread; onAlreadyDownload comes at once from the caller's.
 */
interface u3140u313eu313eu3140u313du3140u313du313d_2 {
    fun onStart(task: u313du3140u3140u313fu3140u3140u313eu313fu313du313d_2?)
    fun onPrepare(task: u313du3140u3140u313fu3140u3140u313eu313fu313du313d_2?)
    fun onDownloading(task: u313du3140u3140u313fu3140u3140u313eu313fu313du313d_2?)
    fun onCompleted(task: u313du3140u3140u313fu3140u3140u313eu313fu313du313d_2?)
    fun onCancel(task: u313du3140u3140u313fu3140u3140u313eu313fu313du313d_2?)
    fun onError(task: u313du3140u3140u313fu3140u3140u313eu313fu313du313d_2?, code: Int)
    fun onPause(task: u313du3140u3140u313fu3140u3140u313eu313fu313du313d_2?)
    fun onAlreadyDownload()
}
