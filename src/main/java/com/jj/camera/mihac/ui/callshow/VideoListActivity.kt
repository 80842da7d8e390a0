/*
 * Shows a list of videos as full-screen vertical pages, plays the page on screen, and lets the
 * user download the selected video and apply it as ring or call video. The launcher writes the
 * list, start position and paging values into companion fields before the activity starts. initV
 * builds the paged RecyclerView, and the scroll listener in initD follows the settled page into
 * mVideoBean and mHolder, which the download, status and setup methods all read. Setup branches on
 * type: write-settings and default-dialer requests return through onActivityResult, and the
 * granted paths end in setDefaultCall. While a download runs, ll_back is disabled, which also
 * locks vertical scrolling and consumes the back key.
 */
package com.jj.camera.mihac.ui.callshow

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide

import com.gzh.base.YSky
import com.gzh.luck.na_and_vi.LuckSource
import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.base.BaseMHActivity
import com.jj.camera.mihac.util.LogUtils
import com.jj.camera.mihac.util.MmkvUtil
import com.jj.camera.mihac.util.Permission
import com.jj.camera.mihac.util.isInternetAvailable
import com.jj.camera.mihac.util.RxPermissions
import com.jj.camera.mihac.util.RxUtils
import com.jj.camera.mihac.util.StatusBarUtil
import com.jj.camera.mihac.util.ToastUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class VideoListActivity : BaseMHActivity() {
    /**
     * Checked by the scroll listener before it loads the next page; no code in this class sets it
     * to false.
     */
    var isCanScroll = true
    /**
     * Adapter position of the page last settled on. The scroll listener compares it to tell a page
     * change from a settle-back, and onHolder uses it to autoplay only the page on screen.
     */
    private var currentPosition = 0
    /**
     * Holder that initStatus updates. Both onHolder, on every bind, and the scroll listener write
     * it, so a neighbour bound during a drag holds it until the scroll settles.
     */
    private var mHolder: VideoViewHolderMP? = null
    var videoAdapter: ListVideoAdapterMP? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Item whose URL is downloaded, stored as ring or call video and compared in initStatus; it
     * has the same two writers as mHolder.
     */
    private var mVideoBean: VideoListBean.DataDTO? = null
    private var snapHelper: PagerSnapHelper? = null
    /**
     * The buttons in onHolder set it to "ring" or "video". toSetRingOrCall matches "download",
     * "ring" and "call", and setDefaultCall matches "ring" and "call".
     */
    var type: String? = null
    /**
     * Set in onPause so that onResume resumes playback only after a pause it has seen.
     */
    private var isPlayResume = false
    /**
     * Job of the most recent page load started by getDataList.
     */
    private var launch1: Job? = null

    /**
     * Launch arguments travel as static fields rather than intent extras, so every instance shares
     * them and each new launch overwrites them.
     */
    companion object {
        /**
         * Start index: initV scrolls to it, and onHolder autoplays only the item at this index.
         */
        private var mPosition = 0
        /**
         * Same list reference the caller passed; the adapter shows it and the scroll listener
         * reads items from it by position.
         */
        var mList: MutableList<VideoListBean.DataDTO>? = null
        var mSubId: String? = ""
        /**
         * Incremented by the scroll listener before each next-page load.
         */
        var mFrom = 0

        /**
         * Fields are assigned before startActivity because initV reads them when the activity is
         * created.
         */
        fun actionStart(
            context: Context,
            list: MutableList<VideoListBean.DataDTO>?,
            position: Int = 0,
            subId: String? = "",
            from: Int = 0
        ) {
            val intent = Intent(context, VideoListActivity::class.java)
            this.mPosition = position
            this.mList = list
            this.mSubId = subId
            this.mFrom = from
            context.startActivity(intent)
        }

        /**
         * Same as actionStart, but started from a Fragment with request code 888, so that
         * fragment's onActivityResult receives the result.
         */
        fun actionStart1(
            context: Fragment,
            list: MutableList<VideoListBean.DataDTO>?,
            position: Int = 0,
            subId: String? = "",
            from: Int = 0
        ) {
            val intent = Intent(context.requireActivity(), VideoListActivity::class.java)
            this.mPosition = position
            this.mList = list
            this.mSubId = subId
            this.mFrom = from
            context.startActivityForResult(intent, 888)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_video_list
    }

    /**
     * Sets "isFirst", pads the top bar below the status bar and attaches a PagerSnapHelper so each
     * fling settles on exactly one page.
     */
    override fun initV(savedInstanceState: Bundle?) {
        MmkvUtil.set("isFirst", true)
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_video_top))
        StatusBarUtil.darkMode(this, false)
        snapHelper = PagerSnapHelper()
        snapHelper!!.attachToRecyclerView(findViewById(R.id.rcv_video_list))
        videoAdapter = ListVideoAdapterMP(mList)
        // Vertical scrolling follows ll_back's enabled state, so it stops whenever the download
        // callbacks disable ll_back.
        layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return findViewById<LinearLayout>(R.id.ll_back).isEnabled
            }
        }
        findViewById<RecyclerView>(R.id.rcv_video_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rcv_video_list).adapter = videoAdapter
        // currentPosition starts equal to mPosition, so the autoplay check in onHolder matches
        // only the start item on first layout.
        findViewById<RecyclerView>(R.id.rcv_video_list).scrollToPosition(mPosition)
        currentPosition = mPosition
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        // Needs network; the voice toggle itself runs through
        // PermissionHelper.runWithWriteSettings with a VoiceToggleAction.
        findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            if (!isInternetAvailable()) {
                Toast.makeText(
                    this,
                    "网络连接异常！",
                    Toast.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }
            PermissionHelper.runWithWriteSettings(this, VoiceToggleAction(this))
        }

        // Restores the stored mute state: with "isNoVoice" true the volume is 0 and the voice_no
        // icon shows, otherwise the volume is 1.
        if (MmkvUtil.getBoolean("isNoVoice")) {
            MyVideoPlayer.setVolume(0)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.voice_no)
        } else {
            MyVideoPlayer.setVolume(1)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.voice)
        }
    }

    /**
     * Downloads mVideoBean's URL. Every UI change in the callbacks is posted through
     * runOnUiThread. Start and progress disable ll_back, and complete, cancel, error and pause
     * enable it again and hide ll_download.
     */
    fun downloadVideo() {
        VideoDownloader.download(mVideoBean?.url, object : DownloadListener {
            override fun onStart(task: DownloadTask?) {
                LogUtils.d("download onStart")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            override fun onPrepare(task: DownloadTask?) {
                LogUtils.d("download onPrepare")
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtils.d("download onDownloading")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    // Percent is truncated, not rounded: progress 42.7 shows as "42%".
                    findViewById<TextView>(R.id.tv_load_percent).text =
                        "${task?.progress()?.toInt()}%"
                }
            }

            override fun onCompleted(task: DownloadTask?) {
                LogUtils.d("download onCompleted")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // Once the file is in place, the video and audio paths derived from the same
                    // URL go to Mp4Separater, and VideoProcessedListener receives the outcome.
                    Mp4Separater.separateMp4(
                        VideoDownloader.getVideoPath(mVideoBean?.url),
                        VideoDownloader.getAudioPath(mVideoBean?.url),
                        VideoProcessedListener(this@VideoListActivity)
                    )
                }
            }

            override fun onCancel(task: DownloadTask?) {
                LogUtils.d("download onCancel")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onError(task: DownloadTask?, code: Int) {
                LogUtils.d("download onError")
                runOnUiThread {
                    // The toast appears only when the device is offline; ll_back is enabled again
                    // in either case.
                    if (!isInternetAvailable()) {
                        Toast.makeText(
                            this@VideoListActivity,
                            "网络连接异常！",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPause(task: DownloadTask?) {
                LogUtils.d("download onPause")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            // A file that already exists skips the progress UI and goes straight to toSetCall.
            override fun onAlreadyDownload() {
                LogUtils.d("download onAlreadyDownload")
                toSetCall()
            }
        })
    }

    /**
     * The listener acts only when the list comes to rest (SCROLL_STATE_IDLE), not during the drag.
     */
    override fun initD() {
        findViewById<RecyclerView>(R.id.rcv_video_list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The snapped view is the page that fills the screen; the double-bang assumes
                    // the snap helper finds one at idle.
                    val view = snapHelper!!.findSnapView(layoutManager)!!
                    val position = recyclerView.getChildAdapterPosition(view)
                    // On a new page, all players are released first so only one video plays, and
                    // then the new page's player starts if the device is online.
                    if (currentPosition != position) {
                        Jzvd.releaseAllVideos()
                        val holder = recyclerView.getChildViewHolder(view)
                        if (holder != null && holder is VideoViewHolderMP) {
                            if (isInternetAvailable()) {
                                holder.jz_video.startVideoAfterPreloading()
                            } else {
                                Toast.makeText(
                                    this@VideoListActivity,
                                    "网络连接异常！",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            // The fields are pointed at the new page so that download, initStatus
                            // and setup act on the video on screen.
                            mVideoBean = mList?.get(position)
                            mHolder = holder
                        }
                        // Load the next page when the second-to-last item is reached
                        if (position == (mList!!.size - 2) && isCanScroll) {
                            // Example: with 10 items, settling on index 8 increments mFrom and
                            // calls getDataList.
                            mFrom++
                            getDataList()
                        }
                    } else {
                        // A drag that settles back on this page may have bound a neighbour, which
                        // took these fields: the flows go back to the page on screen.
                        mVideoBean = mList?.get(position)
                        mHolder = recyclerView.getChildViewHolder(view) as? VideoViewHolderMP
                    }
                    // Updated in both branches so the next idle event compares against the page
                    // now on screen.
                    currentPosition = position
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }
        })
    }

    /**
     * PermissionHelper.loadList supplies the key, and VideoListLoader runs on the main dispatcher
     * in a new scope whose job is kept in launch1.
     */
    private fun getDataList() {
        PermissionHelper.loadList { key ->
            launch1 = CoroutineScope(Dispatchers.Main).launch {
                VideoListLoader(key, this@VideoListActivity).load()
            }
        }
    }

    /**
     * Routes the three request codes defined below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("setdefault callback $resultCode")
        if (requestCode == REQUEST_CODE_GENERAL_BASIC) {
            // The user accepted this app as default dialer.
            if (resultCode == RESULT_OK) {
                setDefaultCall()
            } else {
                toShowPermissionFail()
            }
        } else if (requestCode == REQUEST_CODE_GENERAL_SYSTEM_SETTING) {
            // Grant is read from Settings.System.canWrite rather than from resultCode.
            val canWrite = Settings.System.canWrite(this)
            if (canWrite) {
                toSetRing()
            } else {
                toShowPermissionFail()
            }
        } else if (requestCode == REQUEST_CODE_GENERAL_LOCAL_SET_SUCCESS) {
            // Code 102 refreshes the page and posts the same "setCallPhone" event as a finished
            // call setup.
            initStatus()
            EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
        }
    }

    /**
     * Shows a confirm dialog. On confirm, the audio path of mVideoBean is always stored as
     * "CallShowRing"; only for "call" does it also record history, store the video and notify.
     */
    private fun setDefaultCall() {
        val dialog = CSSetTingShowDialog(this)
        dialog.setSureListener(object : CSSetTingShowDialog.Linstener {
            override fun onClick() {
                MmkvUtil.set("CallShowRing", VideoDownloader.getAudioPath(mVideoBean?.url))
                if (type == "ring") {
                } else if (type == "call") {
                    var isExist = false
                    val historyList = ShowResultUtils.getHistoryList()
                    // Scans the whole history and compares ids, so one entry is kept per id;
                    // isSelected is cleared before the insert.
                    for (dataDTO in historyList) {
                        if (dataDTO.id == mVideoBean?.id) {
                            isExist = true
                        }
                    }
                    if (!isExist) {
                        mVideoBean?.isSelected = false
                        ShowResultUtils.insertHistory(mVideoBean!!)
                    }
                    // This stored path is what initStatus compares against to mark an item "已设定".
                    MmkvUtil.set("CallPhoneVideo", VideoDownloader.getVideoPath(mVideoBean?.url))
                    MmkvUtil.set("VideoClick", false)
                    initStatus()
                    EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                }
            }
        })
        dialog.show()
    }

    /**
     * Returns at once if the activity is finishing. When both YSky checks pass, setup waits for
     * the dialog's confirm, which loads a LuckSource with SetCallResultCallback; otherwise it goes
     * straight to toSetRingOrCall.
     */
    internal fun toSetCall() {
        if (isFinishing) return
        if (YSky.getYIsShow() && YSky.isYTagApp()) {
            val dialog = CSToShowDialog(this)
            dialog.setSureListener(object : CSToShowDialog.Linstener {
                override fun onClick() {
                    val bean = YSky.findXBeanByPositionId(YSky.decode(YSky.XT_FULLVIDEO))
                    LuckSource.Builder(this@VideoListActivity, bean)
                        .setPreload(true).setYResultCallBack(SetCallResultCallback(this@VideoListActivity))
                        .builder()
                        .load()
                }
            })
            dialog.show()
        } else {
            toSetRingOrCall()
        }
    }

    /**
     * Works only on mHolder and does nothing when it is null. If mVideoBean's local video path
     * equals "CallPhoneVideo", the page shows "已设定", hides tv_set and disables iv_bg and tv_show
     * so the toggle cannot change it. Otherwise the page shows "预览", and VideoClick decides which
     * panel shows.
     */
    fun initStatus() {
        LogUtils.e("click status ${MmkvUtil.getBoolean("VideoClick")}")
        if (VideoDownloader.getVideoPath(mVideoBean?.url) == MmkvUtil.getString("CallPhoneVideo")) {
            mHolder?.rl_show?.visibility = View.VISIBLE
            mHolder?.ll_show_right?.visibility = View.VISIBLE
            mHolder?.ll_set?.visibility = View.GONE
            mHolder?.tv_show?.text = "已设定"
            mHolder?.tv_set?.visibility = View.GONE
            mHolder?.iv_bg?.isEnabled = false
            mHolder?.tv_show?.isEnabled = false
        } else {
            mHolder?.tv_show?.text = "预览"
            mHolder?.tv_set?.visibility = View.VISIBLE
            mHolder?.iv_bg?.isEnabled = true
            mHolder?.tv_show?.isEnabled = true
            if (MmkvUtil.getBoolean("VideoClick")) {
                mHolder?.rl_show?.visibility = View.GONE
                mHolder?.ll_show_right?.visibility = View.GONE
                mHolder?.ll_set?.visibility = View.VISIBLE
            } else {
                mHolder?.rl_show?.visibility = View.VISIBLE
                mHolder?.ll_show_right?.visibility = View.VISIBLE
                mHolder?.ll_set?.visibility = View.GONE
            }
        }
    }

    /**
     * "download" only shows a toast. "ring" needs Android M or higher and checks write-settings
     * access, opening the system page for this package (result 101) when access is missing. Any
     * other value matches no branch.
     */
    internal fun toSetRingOrCall() {
        when (type) {
            "download" -> {
                ToastUtils.showShort("下载成功")
            }
            "ring" -> {
                //ring to set
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val canWrite = Settings.System.canWrite(this)
                    if (canWrite) {
                        toSetRing()
                    } else {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.data = Uri.parse("package:" + this.packageName)
                        startActivityForResult(
                            intent,
                            REQUEST_CODE_GENERAL_SYSTEM_SETTING
                        )
                    }
                }
            }
            "call" -> {
                //call to set
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If CheckDefaultUtil reports this app as the default phone app, setup goes
                    // straight to the confirm dialog. Otherwise the system dialer change is
                    // requested with result 100, and the intent is resolved first so a phone
                    // without a handler gets a toast instead of an exception.
                    var canSetDefault = CheckDefaultUtil.isDefaultPhoneCallApp(this)
                    if (canSetDefault) {
                        setDefaultCall()
                    } else {
                        val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        intent.putExtra(
                            TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                            packageName
                        )
                        val resolveActivity = intent.resolveActivity(packageManager)
                        if (resolveActivity != null) {
                            startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC)
                        } else {
                            Toast.makeText(
                                this,
                                "该手机暂不支持设置默认电话应用！",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } else {
                    Toast.makeText(
                        this,
                        "Android 6.0 以上才支持修改默认电话应用！",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * toSetRingOrCall starts requests 100 and 101; 102 is only matched in onActivityResult.
     */
    private val REQUEST_CODE_GENERAL_BASIC = 100
    private val REQUEST_CODE_GENERAL_SYSTEM_SETTING = 101
    val REQUEST_CODE_GENERAL_LOCAL_SET_SUCCESS = 102

    /**
     * Needs network, then requests both storage permissions. A grant continues through
     * PermissionHelper.runWithWriteSettings with PermissionGrantedAction, and a refusal shows
     * PermissionWarningDialog. CheckResult is suppressed because the subscription returned by
     * subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        if (!isInternetAvailable()) {
            Toast.makeText(
                this,
                "网络连接异常！",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val requester = RxPermissions(this)
        requester.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
            .subscribe { permission: Permission ->
                if (permission.granted) {
                    PermissionHelper.runWithWriteSettings(this, PermissionGrantedAction(this))
                } else {
                    PermissionWarningDialog(this)
                        .show()
                }
            }
    }

    /**
     * Passes the URL, song name and singer to RingSetUtil. On success it continues into
     * setDefaultCall, so the ring path also ends at the confirm dialog.
     */
    private fun toSetRing() {
        RingSetUtil.setDefaultRing(
            this,
            mVideoBean?.url,
            mVideoBean?.song?.name,
            mVideoBean?.song?.singer,
            object : RingSetUtil.Listener {
                override fun onSuccess() {
                    setDefaultCall()
                }
            })
    }

    /**
     * Dialog variant 1 with PermissionFailListener, shown when the dialer role or write-settings
     * access is declined.
     */
    private fun toShowPermissionFail() {
        val dialog = CSSetTingShowDialog(this, 1)
        dialog.setSureListener(PermissionFailListener())
        dialog.show()
    }

    /**
     * Playback pauses with the activity, and the flag lets onResume resume only what was paused
     * here.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
        isPlayResume = true
    }

    override fun onResume() {
        super.onResume()
        if (isPlayResume) {
            Jzvd.goOnPlayOnResume()
            isPlayResume = false
        }
    }

    /**
     * Drops the job reference and releases all players so playback stops when the page closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("video list onDestroy")
        if (launch1 != null) {
            launch1 = null
        }
        Jzvd.releaseAllVideos()
    }

    /**
     * Inner class, so each bind can write the activity's mHolder and mVideoBean and call
     * initStatus.
     */
    inner class ListVideoAdapterMP(list: List<VideoListBean.DataDTO>?) :
        CSBaseRecAdapter<VideoListBean.DataDTO, VideoViewHolderMP>(list) {

        override fun onCreateHolder(): VideoViewHolderMP {
            return VideoViewHolderMP(getViewByRes(R.layout.mp_item_video_detail))
        }

        override fun onHolder(
            viewHolder: VideoViewHolderMP?,
            item: VideoListBean.DataDTO?,
            position: Int
        ) {
            // Every bind points the shared fields at the bound item, neighbours included.
            mHolder = viewHolder
            mVideoBean = item
            val itemView = viewHolder!!.itemView
            val layoutParams = itemView.layoutParams
            // Each item fills the list's height, so the snap helper shows exactly one video per
            // screen.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Handlers are attached through RxUtils.doubleClick, and the listener classes receive
            // the activity.
            RxUtils.doubleClick(viewHolder.tv_show, VideoItemClickListener(this@VideoListActivity))
            RxUtils.doubleClick(viewHolder.tv_downlaod_video, DownloadClickListener(this@VideoListActivity))
            // Refuse and accept both just clear VideoClick and refresh the page.
            RxUtils.doubleClick(viewHolder.iv_refuse) {
                MmkvUtil.set("VideoClick", false)
                initStatus()
            }
            RxUtils.doubleClick(viewHolder.iv_accept) {
                MmkvUtil.set("VideoClick", false)
                initStatus()
            }
            RxUtils.doubleClick(viewHolder.tv_set, CallStatClickListener(this@VideoListActivity))
            // type is recorded before the permission check because later steps in the setup chain
            // read it.
            RxUtils.doubleClick(viewHolder.tv_ring_zz) {
                type = "ring"
                checkAndRequestPermission()
            }
            RxUtils.doubleClick(viewHolder.tv_video_zz) {
                type = "video"
                checkAndRequestPermission()
            }
            // Applies to this holder because mHolder was just set above.
            initStatus()
            // Flips VideoClick. Example: false to true hides rl_show and ll_show_right and shows
            // ll_set. initStatus disables iv_bg on the item already set as call video.
            viewHolder.iv_bg.setOnClickListener {
                if (MmkvUtil.getBoolean("VideoClick")) {
                    MmkvUtil.set("VideoClick", false)
                } else {
                    MmkvUtil.set("VideoClick", true)
                }
                initStatus()
            }

            viewHolder.tv_video_name.text = mVideoBean?.nm
            // The player gets the URL and title in normal screen mode, and Glide loads the pvurl
            // poster into it.
            viewHolder.jz_video.setUp(mVideoBean?.url, mVideoBean?.nm, Jzvd.SCREEN_NORMAL)
            Glide.with(context).load(mVideoBean?.pvurl)
                .into(viewHolder.jz_video.posterImageView)

            // The display type is set globally on every bind, not per player.
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)

            // Only the item that was asked for at launch autoplays, and only as the page on
            // screen, not when it is bound again as a neighbour. Later pages are started by the
            // scroll listener.
            if (mPosition == position && currentPosition == position) {
                if (isInternetAvailable()) {
                    viewHolder.jz_video.startVideoAfterPreloading()
                } else {
                    Toast.makeText(
                        this@VideoListActivity,
                        "网络连接异常！",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * While ll_back is disabled, back is consumed by returning true, so the page cannot be left
     * during a download.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return if (findViewById<LinearLayout>(R.id.ll_back).isEnabled) super.dispatchKeyEvent(
                event
            ) else true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Looks up every view once when the holder is created; onHolder and initStatus read these
     * fields.
     */
    inner class VideoViewHolderMP(var rootView: View) : CSBaseRecViewHolder(rootView) {
        var tv_video_name: TextView = rootView.findViewById(R.id.tv_video_name)
        var iv_bg: ImageView = rootView.findViewById(R.id.iv_bg)
        var jz_video: MyVideoPlayer = rootView.findViewById(R.id.jz_video)
        var tv_show: TextView = rootView.findViewById(R.id.tv_show)
        var tv_video_zz: TextView = rootView.findViewById(R.id.tv_video_zz)
        var tv_ring_zz: TextView = rootView.findViewById(R.id.tv_ring_zz)
        var tv_downlaod_video: TextView = rootView.findViewById(R.id.tv_downlaod_video)
        var iv_refuse: ImageView = rootView.findViewById(R.id.iv_refuse)
        var iv_accept: ImageView = rootView.findViewById(R.id.iv_accept)
        var tv_set: TextView = rootView.findViewById(R.id.tv_set)
        var rl_show: RelativeLayout = rootView.findViewById(R.id.rl_show)
        var ll_show_right: LinearLayout = rootView.findViewById(R.id.ll_show_right)
        var ll_set: LinearLayout = rootView.findViewById(R.id.ll_set)

    }
}
