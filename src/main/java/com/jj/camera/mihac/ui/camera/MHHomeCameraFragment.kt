/*
 * Runs the home camera screen: it binds a CameraX preview and capture to the view's lifecycle once
 * the camera permission is granted, keeps a draggable time-and-place mark current, and saves each
 * shot to the album with that mark drawn in. The click handlers set up in initFView pass this
 * fragment to small action objects. Those objects and the public methods here share the fields
 * photographTimes, photographType, isJigsawed, curMode and savedUri. initFView must run before
 * initFData, because it creates the coroutine scope and cameraSize that the later steps read. A
 * shot goes from takePictureAndSaveImage into the cache folder, through SaveImageClick after each
 * shot, and through SaveImageAction after the last one.
 */
package com.jj.camera.mihac.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.location.Geocoder
import android.location.LocationManager
import android.net.Uri
import android.os.CountDownTimer
import android.provider.MediaStore
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.gzh.base.YSky
import com.gzh.luck.na_and_vi.LuckSource
import com.jj.camera.mihac.R
import com.jj.camera.mihac.dialog.MHPermissionsTipDialog
import com.jj.camera.mihac.ui.base.BaseMHFragment
import com.jj.camera.mihac.ui.huoshan.page.MHFunctionalDisplayActivity
import com.jj.camera.mihac.util.PermissionUtil
import com.jj.camera.mihac.util.RxPermissions
import com.jj.camera.mihac.util.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The watermark's style (index into camera_mark_styles: 0 time and place, 1 time, 2 place) and
 * where it was dragged to inside the preview.
 */
class MarkMode(val style: Int, var left: Int = 0, var top: Int = 0)

/**
 * 相机首页：预览、比例、连拍、拼图、水印、保存与功能入口
 */
class MHHomeCameraFragment : BaseMHFragment() {
    /** The two ratio factors of the aspect cycle: 3:4 and 9:16. */
    val num = 4f / 3
    /**
     * The 16:9 factor; nothing in this class reads it, so it serves only code that receives the
     * fragment.
     */
    val num2 = 16f / 9
    /**
     * Set once in initFView from the display metrics, in pixels; both stay 0 until then.
     */
    var screenWidth = 0
    var screenHeight = 0
    /**
     * The preview frame's size in pixels, and the size the mark may move within. It starts as 3:4
     * portrait: a 1080 px wide screen gives 1080 × 1440.
     */
    lateinit var cameraSize: Size
    /**
     * Shots per shutter press. At 1 the shutter takes one picture at once; any other value goes
     * through the countdown and a burst of that many shots.
     */
    var photographTimes = 1
    var isJigsawed = false
    /**
     * Which jigsaw mark shows, from 1 to 6; 0 shows none. The palaces button moves it on by one.
     */
    var photographType = 0
    var curMode: MarkMode? = null
    /**
     * The shot last written by takePictureAndSaveImage. It is a MediaStore or file Uri, and
     * saveImage reads only its path.
     */
    var savedUri: Uri? = null
    /**
     * The jigsaw overlay now added to the preview frame, kept so the next initCameraView can
     * remove it first.
     */
    var cameraView: View? = null
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var place: String? = null
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Held as refs so MarkTouchListener, which gets the same objects once at setup, sees each size
     * that initCameraView writes later.
     */
    private val markWidth = Ref.IntRef()
    private val markHeight = Ref.IntRef()
    /**
     * Main-thread scope with a SupervisorJob, so one failed child does not cancel the clock loop.
     * It is created in initFView and cancelled in onDestroyView.
     */
    private lateinit var scope: CoroutineScope
    /**
     * The order matters: entry k shows when photographType is k + 1.
     */
    private val jigsawMarks = intArrayOf(
        R.id.fl_love_mark, R.id.fl_shuai_mark, R.id.fl_meng_mark,
        R.id.fl_mei_mark, R.id.fl_gui_mark, R.id.fl_qin_mark
    )

    override fun setLayoutResId(): Int {
        return R.layout.mh_fragment_home_camera
    }

    override fun initFView() {
        // Dispatchers.Main.immediate runs launched work at once when already on the main thread,
        // so camera binding and mark refreshes do not wait a frame.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels
        // Uses num (4/3) for the starting height.
        cameraSize = Size(screenWidth, (num * screenWidth).toInt())
        // The mark starts just below the top bar.
        curMode = MarkMode(0, 0, (56 * resources.displayMetrics.density).toInt())
        val v = requireView()
        // The ratio and crop buttons run the same action.
        v.findViewById<View>(R.id.home_camera_image_proportion).setOnClickListener { CameraSizeAction(this)() }
        v.findViewById<View>(R.id.home_camera_image_Cropping).setOnClickListener { CameraSizeAction(this)() }
        v.findViewById<View>(R.id.home_camera_image_continuous).setOnClickListener { ContinuousModeClick(this)() }
        // The jigsaw button and the jigsaw return button both run the same action.
        v.findViewById<View>(R.id.home_camera_image_jigsaw).setOnClickListener { JigsawModeAction(this)() }
        v.findViewById<View>(R.id.home_camera_jigsaw_return).setOnClickListener { JigsawModeAction(this)() }
        // In jigsaw mode the palaces button moves on to the next of the six jigsaw marks.
        v.findViewById<View>(R.id.home_camera_image_palaces).setOnClickListener {
            // Keeps the value in 1..6: 0 → 1, 3 → 4, 6 → 1.
            photographType = photographType % 6 + 1
            initCameraView()
        }
        v.findViewById<View>(R.id.ll_shuiyin).setOnClickListener { ShuiyinClick(this)() }
        v.findViewById<View>(R.id.ll_weizhi).setOnClickListener { LocationClick(this)() }
        v.findViewById<View>(R.id.home_camera_mark).setOnTouchListener(MarkTouchListener(markWidth, markHeight, this))
        v.findViewById<View>(R.id.home_camera_toggle).setOnClickListener { ToggleCameraAction(this)() }
        v.findViewById<View>(R.id.home_camera_album).setOnClickListener { OpenChooserClick(this)() }
        v.findViewById<View>(R.id.home_camera_setting).setOnClickListener { OpenSettingClick(this)() }
        v.findViewById<View>(R.id.home_camera_take).setOnClickListener {
            // In burst mode the tap only starts the timer, which must already be built by
            // initCountDownTimerListener; while the timer is null the tap does nothing.
            if (photographTimes == 1) takePictureAndSaveImage(0) else countDownTimer?.start()
        }
        // Each feature entry carries its feature number as its tag.
        val funcs = v.findViewById<ViewGroup>(R.id.home_camera_funcs)
        for (k in 0 until funcs.childCount) {
            val entry = funcs.getChildAt(k)
            // Children without a tag, or with a tag that is not a whole number, get no click
            // handler.
            val i = (entry.tag as? String)?.toIntOrNull() ?: continue
            entry.setOnClickListener { toFunction(i) }
        }
    }

    override fun initFData() {
        // Sizes the frame before the camera is started below.
        initCameraView()
        // Keeps the mark's clock current.
        scope.launch {
            while (true) {
                RefreshMarkAction(this@MHHomeCameraFragment)()
                // Sleeps until the next whole minute. At 42,500 ms into a minute it waits 17,500
                // ms, so the HH:mm text changes close to the turn of each minute. The loop stops
                // when onDestroyView cancels the scope.
                delay(60_000L - System.currentTimeMillis() % 60_000L)
            }
        }
        // Asks for the camera permission with isShowVideo true, so the preview starts as soon as
        // the permission is held.
        checkAndRequestPermission1(1, true)
    }

    /** Shows the ad when it is on; the feature opens once it closes (at once without it). */
    private fun toFunction(i: Int) {
        // The feature opens through ToCominCloseCallback on both branches; without the ad, its
        // onClose is called directly.
        if (YSky.getYIsShow() && YSky.isYTagApp()) {
            LuckSource.Builder(requireActivity(), YSky.findXBeanByPositionId(YSky.decode(YSky.XT_FULLVIDEO)))
                .setPreload(true).setYResultCallBack(ToCominCloseCallback(i, this)).builder().load()
        } else {
            ToCominCloseCallback(i, this).onClose()
        }
    }

    /**
     * type 1 asks for the camera (isShowVideo: start the preview once granted), type 2 for the
     * location. A refusal shows the tip dialog: retry while the system may still ask, else go to
     * the settings.
     */
    fun checkAndRequestPermission1(type: Int, isShowVideo: Boolean) {
        // Type 2 asks for fine and coarse location together; RxPermissions reports granted only if
        // both are granted.
        val permissions = if (type == 1) arrayOf(Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        RxPermissions(this).request(*permissions).subscribe { permission ->
            if (view == null) return@subscribe
            if (permission.granted) {
                // A granted location request runs locate. A granted camera request starts the
                // preview only when isShowVideo is true.
                if (type != 1) locate() else if (isShowVideo) startCamera()
            } else {
                // Only the first permission is checked. 1 means the system may still show its
                // prompt; 2 means it will not, and the dialog listeners receive this value.
                val i = if (shouldShowRequestPermissionRationale(permissions[0])) 1 else 2
                if (type == 1) {
                    MHPermissionsTipDialog(requireActivity(), "拍照需要相机权限", PermissionDialog1Listener(i, this, type, isShowVideo)).show()
                } else {
                    MHPermissionsTipDialog(requireActivity(), "添加地点需要定位权限", PermissionDialog2Listener(i, this, type, isShowVideo)).show()
                }
            }
        }
    }

    fun startCamera() {
        val previewView = view?.findViewById<PreviewView>(R.id.home_camera_previewView) ?: return
        scope.launch {
            // Suspends on the main thread until the provider is ready, without blocking it.
            val provider = ProcessCameraProvider.awaitInstance(requireContext())
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(previewView.surfaceProvider)
            val capture = ImageCapture.Builder().build()
            // Clears any use cases still bound, for example those of the other lens, before
            // binding the new pair.
            provider.unbindAll()
            // Binding to viewLifecycleOwner closes the camera when the view is destroyed, not only
            // when the fragment is.
            provider.bindToLifecycle(viewLifecycleOwner, cameraSelector, preview, capture)
            cameraProvider = provider
            this@MHHomeCameraFragment.preview = preview
            // imageCapture stays null until binding finishes, and takePictureAndSaveImage checks
            // it.
            imageCapture = capture
        }
    }

    fun toggleCamera() {
        // Any selector other than the default back camera switches to the back camera.
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // Without the permission, only the selector changes; the next startCamera uses it.
        if (PermissionUtil.isGran(arrayOf(Manifest.permission.CAMERA), requireContext())) {
            startCamera()
        }
    }

    /** Sizes the preview area to cameraSize and, in jigsaw mode, lays the current jigsaw mark over it. */
    fun initCameraView() {
        // The preview's parent is expected to be a FrameLayout; the cast fails otherwise.
        val frame = requireView().findViewById<View>(R.id.home_camera_previewView).parent as FrameLayout
        frame.layoutParams = frame.layoutParams.apply {
            width = cameraSize.width
            height = cameraSize.height
        }
        markWidth.element = cameraSize.width
        markHeight.element = cameraSize.height
        // Removes the previous overlay first, so overlays never stack when this method runs again.
        cameraView?.let { frame.removeView(it) }
        cameraView = null
        if (isJigsawed) {
            val jigsaw = layoutInflater.inflate(R.layout.mh_camera_jigsaw, frame, false)
            jigsawMarks.forEachIndexed { k, id ->
                jigsaw.findViewById<View>(id).visibility = if (k + 1 == photographType) View.VISIBLE else View.GONE
            }
            frame.addView(jigsaw)
            cameraView = jigsaw
        }
    }

    /** Burst mode: the shutter counts down three seconds, then photographCountdown takes the shots. */
    fun initCountDownTimerListener() {
        countDownTimer?.cancel()
        // Lasts three seconds and ticks each second. Calling this method again cancels the old
        // timer, so at most one countdown is pending.
        countDownTimer = object : CountDownTimer(3000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, so the label counts 3, 2, 1: 2,400 ms left shows 3, and 1,400 ms
                // shows 2.
                view?.findViewById<TextView>(R.id.home_camera_tip_continuous_model)?.text =
                    "${(millisUntilFinished + 999) / 1000}秒后开始${photographTimes}张连拍"
            }

            override fun onFinish() {
                scope.launch { photographCountdown(this@MHHomeCameraFragment) }
            }
        }
    }

    /** Shot i is saved with its mark; after the last one the cache is cleared and the view reset. */
    fun takePictureAndSaveImage(i: Int) {
        val capture = imageCapture
        if (capture == null) {
            ToastUtils.showShort("相机未启动")
            return
        }
        // The time and shot index in the name keep the shots of one burst from overwriting each
        // other.
        val file = File(imageCacheDir().apply { mkdirs() }, "mh_${System.currentTimeMillis()}_$i.jpg")
        capture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(requireContext()),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // The callback runs on the main executor, so the view checks and
                    // SaveImageClick happen on the main thread.
                    if (view == null) return
                    savedUri = outputFileResults.savedUri ?: Uri.fromFile(file)
                    SaveImageClick(this@MHHomeCameraFragment)()
                    // Shot indexes start at 0, so a single shot (i = 0, photographTimes 1) is also
                    // the last one; in a burst of 10, shot 9 is the last.
                    if (i == photographTimes - 1) {
                        scope.launch { SaveImageAction(this@MHHomeCameraFragment)() }
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    // Only a toast. In a burst, a failure on the last index means SaveImageAction
                    // does not run for that burst.
                    ToastUtils.showShort("拍照失败")
                }
            })
    }

    /** Draws the mark view over the picture at its place in the preview and adds it to the album. */
    fun saveImage(uri: Uri?, view: View) {
        // Reads the Uri's path as a file path; a null Uri, or a file that cannot be decoded, saves
        // nothing.
        val photo = BitmapFactory.decodeFile(uri?.path ?: return) ?: return
        // Decoded bitmaps may be immutable, and Canvas needs a mutable one.
        val bitmap = photo.copy(Bitmap.Config.ARGB_8888, true)
        val frame = requireView().findViewById<View>(R.id.home_camera_previewView).parent as View
        val at = IntArray(2)
        val origin = IntArray(2)
        view.getLocationInWindow(at)
        frame.getLocationInWindow(origin)
        val canvas = Canvas(bitmap)
        // Maps preview pixels to photo pixels. A 3024 px wide photo over a 1080 px frame gives
        // 2.8. The coerce keeps an unmeasured frame from causing division by zero.
        val scale = bitmap.width.toFloat() / frame.width.coerceAtLeast(1)
        canvas.scale(scale, scale)
        // The mark's offset inside the frame, in preview pixels. It is applied after the scale, so
        // it is stretched by the same factor.
        canvas.translate((at[0] - origin[0]).toFloat(), (at[1] - origin[1]).toFloat())
        view.draw(canvas)
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "mh_${System.currentTimeMillis()}.jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        val resolver = requireContext().contentResolver
        // If the album row cannot be created, the method returns and nothing is written.
        val target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        resolver.openOutputStream(target)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun imageCacheDir() = File(requireContext().cacheDir, "camera")

    fun cleanImageCache() {
        // listFiles returns null when the folder does not exist yet; then nothing is deleted.
        imageCacheDir().listFiles()?.forEach { it.delete() }
    }

    /** Back to single shot after a burst; the 10 → 1 step of ContinuousModeClick does exactly that. */
    fun initContinuousModelView() {
        // Does nothing when the view is gone or the screen is already in single-shot mode.
        if (view == null || photographTimes == 1) return
        photographTimes = 10
        ContinuousModeClick(this)()
    }

    /** Redraws the mark: time and place as its style shows them, at its dragged position. */
    fun refreshMark() {
        val mark = view?.findViewById<FrameLayout>(R.id.home_camera_mark) ?: return
        val mode = curMode ?: return
        val time = mark.findViewById<TextView>(R.id.tv_mark_time)
        // Minute precision matches the refresh loop in initFData.
        time.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        // Style 0 shows both lines, style 1 only the time, and style 2 only the place.
        time.visibility = if (mode.style == 2) View.GONE else View.VISIBLE
        val placeView = mark.findViewById<TextView>(R.id.tv_mark_place)
        // Until locate sets a place, the line shows a prompt to add one.
        placeView.text = place ?: "点击位置添加地点"
        placeView.visibility = if (mode.style == 1) View.GONE else View.VISIBLE
        val lp = mark.layoutParams as ViewGroup.MarginLayoutParams
        lp.leftMargin = mode.left
        lp.topMargin = mode.top
        mark.layoutParams = lp
    }

    fun toShuiyin() {
        AlertDialog.Builder(requireContext())
            .setTitle("选择水印")
            .setItems(R.array.camera_mark_styles) { _, which ->
                curMode = MarkMode(which, curMode?.left ?: 0, curMode?.top ?: 0)
                refreshMark()
            }
            .show()
    }

    fun toLocation() {
        // Type 2 with isShowVideo false: a grant runs locate, not the camera.
        checkAndRequestPermission1(2, false)
    }

    @SuppressLint("MissingPermission")
    private fun locate() {
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Uses the newest cached fix from any enabled provider and makes no new request. With no
        // cached fix, the method shows a toast and leaves the place unchanged.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (location == null) {
            ToastUtils.showShort("暂时无法获取位置")
            return
        }
        // A geocoder I/O error gives null, which falls back to the coordinates below.
        val address = try {
            @Suppress("DEPRECATION")
            Geocoder(requireContext(), Locale.CHINA).getFromLocation(location.latitude, location.longitude, 1)
                ?.firstOrNull()?.getAddressLine(0)
        } catch (e: IOException) {
            null
        }
        // Locale.US keeps a dot as the decimal sign: a latitude of 12.34567 shows as 12.3457.
        place = address ?: String.format(Locale.US, "%.4f, %.4f", location.latitude, location.longitude)
        RefreshMarkAction(this)()
    }

    fun toFunctionalDisplayActivity(i: Int) {
        startActivity(Intent(requireActivity(), MHFunctionalDisplayActivity::class.java).putExtra("type", i))
    }

    override fun onDestroyView() {
        countDownTimer?.cancel()
        // Stops the clock loop and any camera binding still waiting for the provider.
        scope.cancel()
        // Only this view's use cases: a new camera tab may already have bound its own.
        cameraProvider?.unbind(*listOfNotNull(preview, imageCapture).toTypedArray())
        // Stops a late shutter tap from using a capture whose lifecycle has ended.
        imageCapture = null
        cameraView = null
        super.onDestroyView()
    }
}
