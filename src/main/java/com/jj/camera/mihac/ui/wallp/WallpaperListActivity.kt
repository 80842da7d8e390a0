/*
 * Shows one wallpaper image and lets the user save it to storage and then set it as the device
 * wallpaper. The string passed to actionStart sits in a static field that every step reads. Saving
 * runs from a button through a network check and a storage-permission request, then an optional
 * full-screen ad, then WallpaperFiles.download, whose listener updates the UI on the main thread.
 * Setting runs from a second button through an optional ad to a worker thread, whose result comes
 * back over EventBus to onEvent. The enabled state of ll_back doubles as a busy flag: it is off
 * while a download or wallpaper change is running, which blocks the back key and both buttons.
 */
package com.jj.camera.mihac.ui.wallp

import android.Manifest
import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.gzh.base.YSky
import com.gzh.luck.listener.YResultCallBack
import com.gzh.luck.na_and_vi.LuckSource
import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.base.BaseMHActivity
import com.jj.camera.mihac.ui.callshow.DownloadListener
import com.jj.camera.mihac.ui.callshow.DownloadTask
import com.jj.camera.mihac.ui.callshow.MessageWrap
import com.jj.camera.mihac.ui.callshow.PermissionWarningDialog
import com.jj.camera.mihac.util.LogUtils
import com.jj.camera.mihac.util.MmkvUtil
import com.jj.camera.mihac.util.Permission
import com.jj.camera.mihac.util.PermissionUtil
import com.jj.camera.mihac.util.RxPermissions
import com.jj.camera.mihac.util.RxUtils
import com.jj.camera.mihac.util.StatusBarUtil
import com.jj.camera.mihac.util.ToastUtils
import com.jj.camera.mihac.util.isInternetAvailable

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WallpaperListActivity:BaseMHActivity() {

    /**
     * The wallpaper is passed through a static field rather than an intent extra, so the value
     * outlives the activity and is shared by every instance.
     */
    companion object{
        @JvmField
        var wallpapers = ""
        /**
         * Stores the value before starting the activity, because initV reads the field. A later
         * call overwrites it for any instance still open.
         */
        fun actionStart(context: Context, wallpaper: String){
            val intent = Intent(context, WallpaperListActivity::class.java)
            wallpapers = wallpaper
            context.startActivity(intent)
        }
    }

    /**
     * isLoadGd is true while the ad shown before a download is open, and isLoadGd2 is true while
     * the ad before setting is open. The click handlers check them to ignore taps during an ad.
     */
    var isLoadGd = false
    var isLoadGd2 = false
    /**
     * With no network it shows an error toast and stops. Otherwise it requests both storage
     * permissions, and the granted flag of the result decides between download and the warning
     * dialog.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(){
        //判断网络异常
        if (!isInternetAvailable()){
            Toast.makeText(this,"网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        val rxPermission = RxPermissions(this)
        rxPermission.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
            .subscribe { result: Permission ->
                if (YSky.getYIsShow() && YSky.isYTagApp()){
                    isLoadGd = true
                    //显示广告
                    LuckSource.Builder(
                        this@WallpaperListActivity,
                        YSky.findXBeanByPositionId(YSky.decode(YSky.XT_FULLVIDEO))
                    ).setPreload(true).setYResultCallBack(object : YResultCallBack() {
                            override fun onSuccess() {}
                            override fun onClose() {
                                // Cleared before continuing so that a later tap can start a new
                                // download.
                                isLoadGd = false
                                if (result.granted){
                                    download()
                                }else{
                                    PermissionWarningDialog(this@WallpaperListActivity).show()
                                }
                            }

                        }).builder().load()
                }else{
                    if (result.granted){
                        download()
                    }else{
                        PermissionWarningDialog(this@WallpaperListActivity).show()
                    }
                }
            }
    }

    /**
     * An existing file only produces a toast. Otherwise every listener callback that touches views
     * wraps that work in runOnUiThread, so views change on the main thread whatever thread calls
     * it.
     */
    private fun download(){
        if (WallpaperFiles.isDownloaded(wallpapers)){
            ToastUtils.showLong("已下载")
            return
        }
        WallpaperFiles.download(wallpapers,object:DownloadListener{
            override fun onAlreadyDownload() {
                LogUtils.d("download onAlreadyDownload")
            }

            override fun onCancel(task: DownloadTask?) {
                LogUtils.d("download onCancel")

                // Cancel, error and pause all undo the busy state in the same way: back is enabled
                // again and the progress panel is hidden.
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).setEnabled(true)
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onCompleted(task: DownloadTask?) {
                LogUtils.d("download onCompleted")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).setEnabled(true)
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // Asks the media scanner to index the saved file so it shows up in media apps.
                    // refreshUI then hides the download button because the file now exists.
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.fromFile(File(WallpaperFiles.savePath(wallpapers)))
                    intent.data = uri
                    sendBroadcast(intent)
                    ToastUtils.showLong("保存成功")
                    refreshUI()
                }
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtils.d("download onDownloading")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).setEnabled(false)
                    // Progress is truncated to an integer percent; for example 42.7 becomes 42 and
                    // is shown as "42%".
                    findViewById<TextView>(R.id.tv_load_percent).text = (task?.progress()?.toInt()).toString() + "%"
                }
            }

            override fun onError(task: DownloadTask?, exception_code: Int) {
                LogUtils.d("download onError")
                runOnUiThread {
                    // The network toast appears only if the connection is down when the error
                    // arrives; other errors just reset the UI.
                    if (!isInternetAvailable()){
                        Toast.makeText(this@WallpaperListActivity,"网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_back).setEnabled(true)
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPause(task: DownloadTask?) {
                LogUtils.d("download onPause")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).setEnabled(true)
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPrepare(task: DownloadTask?) {
                LogUtils.d("download onPrepare")
            }

            override fun onStart(task: DownloadTask?) {
                LogUtils.d("download onStart")
                runOnUiThread {
                    // Disabling back marks the screen busy. dispatchKeyEvent and both click
                    // handlers check that flag.
                    findViewById<LinearLayout>(R.id.ll_back).setEnabled(false)
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

        })
    }

    override fun setLayoutId(): Int
    {
        return R.layout.luck_activity_wallpaperlist
    }

    /**
     * Shows the download button only while no saved file exists. It runs at the end of initV and
     * after a completed download.
     */
    private fun refreshUI(){
        if (WallpaperFiles.isDownloaded(wallpapers)){
            findViewById<LinearLayout>(R.id.ll_tv_download).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ll_tv_download).visibility = View.VISIBLE
        }
    }

    /**
     * Needs both the saved file and the storage permissions. The file is decoded and applied on a
     * new thread, and the outcome goes back as a "to_finish" or "to_error" message to onEvent.
     * Back stays disabled and the ll_set panel stays visible until that message arrives.
     */
    internal fun setWallpapers(){
        if (WallpaperFiles.isDownloaded(wallpapers)){
            if (PermissionUtil.isGran(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), this)){
                val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(
                    this
                )
                findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                findViewById<LinearLayout>(R.id.ll_set).visibility = View.VISIBLE
                Thread {
                    try {
                        wallpaperManager.setBitmap(BitmapFactory.decodeFile(WallpaperFiles.savePath(wallpapers)))
                        // Any exception from decoding or setting becomes "to_error", so the busy
                        // state is always cleared by onEvent.
                        EventBus.getDefault().post(MessageWrap.getInstance("to_finish"))
                    }catch (e: Exception){
                        EventBus.getDefault().post(MessageWrap.getInstance("to_error"))
                    }
                }.start()
            }else{
                PermissionWarningDialog(this).show()
            }
        }else{
            ToastUtils.showLong("请下载后再来设置哦")
        }
    }

    override fun initD() {
        //没用
    }

    /**
     * While ll_back is disabled the back key is consumed by returning true, so the screen cannot
     * be left mid-download or mid-set. All other keys pass through.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if(event.keyCode == KeyEvent.KEYCODE_BACK){
            if (findViewById<LinearLayout>(R.id.ll_back).isEnabled){
                return super.dispatchKeyEvent(event)
            }else{
                return true
            }
        }else{
            return super.dispatchKeyEvent(event)
        }
    }

    /**
     * Registers this activity on the default EventBus, which must be matched by the unregister in
     * onDestroy. It also loads the wallpaper string into iv_photo with Glide and wires both
     * buttons.
     */
    override fun initV(savedInstanceState: Bundle?) {

        MmkvUtil.set("isFirst", true)
        StatusBarUtil.setPaddingSmart(this,findViewById<RelativeLayout>(R.id.rl_video_top))
        EventBus.getDefault().register(this)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        Glide.with(applicationContext).load(wallpapers).apply { preload() }.into(findViewById<ImageView>(R.id.iv_photo))

        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_tv_download),object : RxUtils.OnEvent{
            override fun onEventClick() {
                // Acts only when no pre-download ad is open and the screen is not busy.
                if (!isLoadGd && findViewById<LinearLayout>(R.id.ll_back).isEnabled){
                    isLoadGd = false
                    checkAndRequestPermission()
                }
            }

        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_set),object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (!isLoadGd2 && findViewById<LinearLayout>(R.id.ll_back).isEnabled){
                    // Same ad gate as for downloading. When the ad closes, setWallpapers is posted
                    // to the main looper with a delay of 1000 ms.
                    if (YSky.getYIsShow() && YSky.isYTagApp()){
                        isLoadGd2 = true
                        //显示广告
                        LuckSource.Builder(
                            this@WallpaperListActivity,
                            YSky.findXBeanByPositionId(YSky.decode(YSky.XT_FULLVIDEO))
                        ).setPreload(true).setYResultCallBack(object : YResultCallBack() {
                                override fun onSuccess() {}
                                override fun onClose() {
                                    isLoadGd2 = false
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        setWallpapers()
                                    },1000)
                                }

                            }).builder().load()
                    }else{
                        // Without an ad the wallpaper is set at once.
                        isLoadGd2 = false
                        setWallpapers()
                    }
                }
            }

        })
        refreshUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initV.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread for messages posted from the worker thread in setWallpapers.
     * "to_finish" clears the busy state, shows a success toast and closes the screen. "to_error"
     * clears it and shows a failure toast but stays open. Any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
       if (event.message == "to_finish"){
           findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
           findViewById<LinearLayout>(R.id.ll_set).visibility = View.GONE
           ToastUtils.showLong("设置成功")
           finish()
       }else if (event.message == "to_error"){
           findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
           findViewById<LinearLayout>(R.id.ll_set).visibility = View.GONE
           ToastUtils.showLong("设置失败")
       }
    }
}
