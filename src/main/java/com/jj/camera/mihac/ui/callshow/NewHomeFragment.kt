/*
 * Shows a two-column grid of videos with pull-to-refresh and paging, plus shortcut buttons that
 * open category screens. On setup, getData first loads a category tree and records the ids of
 * three subcategories. It then calls getDataList, which pages through the videos of the subHotId
 * category using the shared page counter from. Both requests run as coroutines on the main thread;
 * their jobs are kept in launch1 and launch2 so that onDestroyView can cancel them. Network
 * failures and offline checks switch the view from rcv_video to ll_no_network.
 */
package com.jj.camera.mihac.ui.callshow

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.gzh.base.YSky
import com.gzh.base.mode.YBean
import com.gzh.luck.na_and_vi.LuckSource
import com.jj.camera.mihac.R
import com.jj.camera.mihac.api.MHRetrofitClient
import com.jj.camera.mihac.ui.base.BaseMHFragment
import com.jj.camera.mihac.util.LogUtils
import com.jj.camera.mihac.util.isInternetAvailable
import com.jj.camera.mihac.util.RxUtils
import com.jj.camera.mihac.util.StatusBarUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.android.synthetic.main.layout_home_fragment_new.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.jj.camera.mihac.util.AppHelper
import com.jj.camera.mihac.util.RxPermissions
import com.jj.camera.mihac.util.Permission

class NewHomeFragment : BaseMHFragment() {
    /**
     * Created in initFView; the request callbacks use it with ?. or !!, so the list is only filled
     * after the view is set up.
     */
    var videoMPListAdapter: CSVideoListAdapter? = null
    override fun setLayoutResId(): Int {
        return R.layout.layout_home_fragment_new
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // A granted permission opens the local video list with request code 888, which
        // onActivityResult reacts to; a refused one only shows PermissionWarningDialog.
        RxPermissions(this).request( Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { permission: Permission ->
            if (permission.granted) {
                AppHelper.runWhenReady(requireActivity()) {
                    startActivityForResult(
                        AppHelper.intent(
                            requireActivity(),
                            LocalVideoListActivity::class.java,
                        ),
                        888
                    )
                }
            } else {
                PermissionWarningDialog(requireActivity()).show()
            }
        }
    }

    /**
     * Backs the adapter. A first page replaces this reference with the response list, and later
     * pages append to it, so the adapter and the click listener always see the accumulated pages.
     */
    var videoList= mutableListOf<VideoListBean.DataDTO>()
    /**
     * Filled by getData from the category names it matches; the three ids stay null until that
     * request succeeds, and the shortcut buttons pass them on as they are.
     */
    var subHotId:String?=null
    var subNewId:String?=null
    var subCoolId:String?=null
    /**
     * Kept only so that onDestroyView can cancel the category request (launch1) and the page
     * request (launch2).
     */
    var launch1: Job?=null
    var launch2: Job?=null
    /**
     * Loads page from of the subHotId category, ten items per page. getData must have set subHotId
     * first; otherwise the !! throws and the catch below only stops the refresh indicator.
     */
    fun getDataList() {
        // 调用suspend函数获取数据
        AppHelper.fetchSubKey { key ->
            launch2 = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params: MutableMap<String, Any> = HashMap()
                    params["a"] =key
                    params["id"] = subHotId!! //这个sub里设置 热门的id
                    // The page index is taken from from; onRefresh resets it to 0 and onLoadMore
                    // increments it before this runs.
                    params["px"] = from
                    params["ps"] = 10
                    // A fresh random UUID with the hyphens removed, so each request carries a
                    // different 32-character value.
                    params["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val data = MHRetrofitClient(4).service.getVideoList(params)
                    // The indicator is closed before the data is checked, so it stops even when
                    // data.data is null and the function returns early.
                    if(from==0){
                        refreshLayout?.finishRefresh()
                    }else{  refreshLayout?.finishLoadMore()}

                    if(data.data == null) {
                        return@launch
                    }
                    // A short page marks the end of the list. For example, a response of 7 items
                    // disables load-more, while one of exactly 10 keeps it enabled.
                    if (data.data!!.size < 10) {
                        refreshLayout?.setEnableLoadMore(false)
                    } else {
                        refreshLayout?.setEnableLoadMore(true)
                    }
                    // Page 0 replaces the list and scrolls to the top; any later page is appended
                    // and the whole list is handed to the adapter again.
                    if (from == 0) {
                        videoList = data.data as MutableList<VideoListBean.DataDTO>
                        videoMPListAdapter?.setNewInstance(videoList)
                        rcv_video.scrollToPosition(0)
                    } else {
                        videoList.addAll(data.data as MutableList<VideoListBean.DataDTO>)
                        videoMPListAdapter?.setList(videoList)
                    }

                    // The listener is set again after each successful page. It passes the full
                    // accumulated list, the tapped position and the current page, so the next
                    // screen can continue from the same category.
                    videoMPListAdapter!!.setOnItemClickListener { adapter, view, position ->
                        AppHelper.runWhenReady(requireActivity()){
                            VideoListActivity.actionStart1(this@NewHomeFragment, videoList, position,subHotId,from)
                        }

                    }
                } catch (e: Exception) {
                    // Stops whichever indicator this request started, so a failed refresh or
                    // load-more does not keep spinning.
                    if(from==0){
                        refreshLayout?.finishRefresh()
                    }else{  refreshLayout?.finishLoadMore()}

                    // Only timeouts, unresolved hosts and SSL handshake failures switch to the
                    // no-network view. Other errors leave the list as it is.
                    if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is SSLHandshakeException) {
                        rcv_video.visibility = View.GONE
                        ll_no_network.visibility = View.VISIBLE
                    }
                }
            }
        }

    }
    /**
     * Fetches the category tree under a fixed parent id and reads the subcategory ids from it;
     * only once that has succeeded does it start the first video page.
     */
    private fun getData() {
        // 调用suspend函数获取数据
        AppHelper.fetchSubKey { key ->
            launch1 = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params: MutableMap<String, Any> = HashMap()
                    params["a"] = key
                    params["id"] = "318633"
                    params["px"] = 0
                    params["ps"] = 20
                    params["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val data = MHRetrofitClient(4).service.getVideoSub(params)
                    // The column with id "318629" holds the tag subcategories, and every other
                    // column is treated as a card subcategory.
                    if (data.data?.cols != null) {
                            val card_cols = data.data!!.cols!!.filter {
                                it.id != "318629"
                            }
                            val tag_cols = data.data!!.cols!!.filter {
                                it.id == "318629"
                            }
                            // Assumes exactly one tag column is present; if it is missing, the
                            // indexing throws and control goes to the catch.
                            val  cols= tag_cols[0].cols!!
                        // Names are matched exactly; when two columns share a name, the last one
                        // wins.
                        card_cols.forEach {
                            if(it.name.equals("最新")) {
                                subNewId = it.id
                            }else if(it.name.equals("最热")){
                                subHotId = it.id
                            }
                        }

                            cols.forEach{
                                if(it.name.equals("炫酷")){
                                    subCoolId = it.id
                                }
                            }

                        // Chained here so that the video list is only requested once subHotId has
                        // been set.
                        getDataList()

                    }
                } catch (e: Exception) {
                // Unlike getDataList, this catch has no refresh indicator to stop, because the
                // call is made from initFData or the retry button rather than from a refresh
                // gesture.
                if (e is TimeoutException || e is SocketTimeoutException || e is UnknownHostException || e is SSLHandshakeException) {
                    rcv_video.visibility = View.GONE
                    ll_no_network.visibility = View.VISIBLE
                }
            }
        }
        }

    }

    /**
     * Shows fl_a_container and loads a LuckSource view into it when both YSky flags are set, and
     * hides it otherwise. It runs again whenever a screen opened with code 888 returns.
     */
    private fun loadGGN(){
        if (YSky.getYIsShow() && YSky.isYTagApp()) {
            fl_a_container.visibility=View.VISIBLE
            val bean: YBean = YSky.findXBeanByPositionId(YSky.decode(YSky.XT_NATIVE))
            LuckSource.Builder(context as Activity, bean)
                .setViewGroup(fl_a_container)
                .setPreload(true).builder().load()
        }else{
            fl_a_container.visibility=View.GONE
        }
    }
    /**
     * Full reload: category ids and then the first page. showToast is true only for the retry
     * button, so the initial load fails silently apart from the no-network view.
     */
    private  fun  toGetData(showToast:Boolean =false){
        if(isInternetAvailable()){
            rcv_video.visibility=View.VISIBLE
            ll_no_network.visibility=View.GONE
            getData()
        }else{
            rcv_video.visibility=View.GONE
            ll_no_network.visibility=View.VISIBLE
            if(showToast){
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Used by the refresh gestures; it reloads only the video page and reuses the category ids
     * already stored.
     */
    private  fun  toRefreshGetData(){
        if(isInternetAvailable()){
            rcv_video.visibility=View.VISIBLE
            ll_no_network.visibility=View.GONE
            getDataList()
        }else{
            rcv_video.visibility=View.GONE
            ll_no_network.visibility=View.VISIBLE
            // When offline, the started indicator still has to be closed, because no request will
            // close it.
            if(from==0){
                refreshLayout?.finishRefresh()
            }else{  refreshLayout?.finishLoadMore()}
        }
    }
    /**
     * Runs the banner check and the full data load; initFView has to run before this, because the
     * load fills videoMPListAdapter.
     */
    override fun initFData() {
        loadGGN()
        toGetData()

    }



    /**
     * Zero-based page index, shared by the refresh listener, getDataList and the click handler.
     */
    var from = 0
    override fun initFView() {
        StatusBarUtil.setPaddingSmart(requireActivity(), rl_callvideo_top)
        // Registered here and unregistered in onDestroyView, so onEvent is only delivered while
        // the view exists.
        EventBus.getDefault().register(this)
        rcv_video.layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        videoMPListAdapter = CSVideoListAdapter()
        rcv_video.adapter = videoMPListAdapter


        // The retry button runs the full reload with the toast, so category ids that failed to
        // load earlier are fetched again.
        RxUtils.doubleClick(tv_try_again, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toGetData(true)
            }
        })
        RxUtils.doubleClick(tv_local_video, object : RxUtils.OnEvent {
            override fun onEventClick() {

                checkAndRequestPermission()
            }
        })



        // All shortcut screens use request code 888, so returning from any of them triggers
        // loadGGN in onActivityResult.
        RxUtils.doubleClick(iv_new, object : RxUtils.OnEvent {
            override fun onEventClick() {

                AppHelper.runWhenReady(requireActivity()){
                    val intent = Intent(requireContext(), ItemVideoActivity::class.java)
                    intent.putExtra("subid", subNewId)
                    intent.putExtra("name", "最新")
                    startActivityForResult(intent, 888)
                }


            }
        })
        RxUtils.doubleClick(iv_hot, object : RxUtils.OnEvent {
            override fun onEventClick() {

                AppHelper.runWhenReady(requireActivity()){
                    val intent = Intent(requireContext(), ItemVideoActivity::class.java)
                    intent.putExtra("subid", subHotId)
                    intent.putExtra("name", "最热")
                    startActivityForResult(intent, 888)
                }

            }
        })
        RxUtils.doubleClick(iv_cool, object : RxUtils.OnEvent {
            override fun onEventClick() {
                AppHelper.runWhenReady(requireActivity()){
                    val intent = Intent(requireContext(), ItemVideoActivity::class.java)
                    intent.putExtra("subid", subCoolId)
                    intent.putExtra("name", "炫酷")
                    startActivityForResult(intent, 888)
                }

            }
        })
        // Opens the same subHotId category as the hot button, but under its own title.
        RxUtils.doubleClick(tv_recommend_video, object : RxUtils.OnEvent {
            override fun onEventClick() {
                AppHelper.runWhenReady(requireActivity()){
                    val intent = Intent(requireContext(), ItemVideoActivity::class.java)
                    intent.putExtra("subid", subHotId)
                    intent.putExtra("name", "精品推荐")
                    startActivityForResult(intent, 888)
                }

            }
        })
        RxUtils.doubleClick(iv_classify, object : RxUtils.OnEvent {
            override fun onEventClick() {
                AppHelper.runWhenReady(requireActivity()){
                    startActivityForResult(
                        AppHelper.intent(
                            requireActivity(),
                            ClassifyVideoActivity::class.java,
                        ),
                        888
                    )
                }

            }
        })



        // This local variable shadows the synthetic refreshLayout, which the request callbacks
        // use.
        var refreshLayout: SmartRefreshLayout? = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                    // The page counter is advanced before the request, so getDataList asks for the
                    // next page and appends the result.
                    from++
                    toRefreshGetData()
                    AppHelper.runWhenReady(requireActivity()){
                    }

                }

                override fun onRefresh(refreshLayout:com.scwang.smart.refresh.layout.api.RefreshLayout) {
                    // Resetting to 0 makes getDataList replace the list and re-enable paging based
                    // on the new first page.
                    from = 0
                    toRefreshGetData()
                    AppHelper.runWhenReady(requireActivity()){
                    }

                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 888) {
            loadGGN()
        }
    }

    /**
     * The coroutines run on a scope that is not tied to the fragment's lifecycle, so they are
     * cancelled here to keep their callbacks from touching views after they are gone.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        launch1 ?.cancel()
        launch2 ?.cancel()
        super.onDestroyView()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        if (event.message == "setCallPhone") {
            LogUtils.d("update list " + event.message)
            videoMPListAdapter?.notifyDataSetChanged()
        }
    }
}
