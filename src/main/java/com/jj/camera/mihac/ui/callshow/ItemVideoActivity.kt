/*
 * Pages through the videos of one column. from holds the page index sent as px: refresh resets it
 * to 0, load more increments it, and both then call getDataList. That method waits for the API key
 * and fetches a page of 10 inside scope. It then replaces or extends videoList and hands it to the
 * adapter, so adapter positions match indexes in videoList.
 */
package com.jj.camera.mihac.ui.callshow

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jj.camera.mihac.R
import com.jj.camera.mihac.api.MHRetrofitClient
import com.jj.camera.mihac.ui.base.BaseMHActivity
import com.jj.camera.mihac.util.AppHelper
import com.jj.camera.mihac.util.LogUtils
import com.jj.camera.mihac.util.StatusBarUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The videos of one column (extras "subid" and "name"), page by page, in the feed's grid adapter.
 * A tap opens VideoListActivity at that video.
 */
class ItemVideoActivity : BaseMHActivity() {
    private val scope = MainScope()
    private val videoAdapter = CSVideoListAdapter()
    private var videoList = mutableListOf<VideoListBean.DataDTO>()
    private var subId: String? = null
    private var from = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_item_video
    }

    override fun initV(savedInstanceState: Bundle?) {
        subId = intent.getStringExtra("subid")
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_content_top))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("name")
        findViewById<View>(R.id.tv_back).setOnClickListener { finish() }
        val rcvVideo = findViewById<RecyclerView>(R.id.rcv_video)
        rcvVideo.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        rcvVideo.adapter = videoAdapter
        // Hands over the loaded list, the tapped index, the column id and the current page index.
        videoAdapter.setOnItemClickListener { _, _, position ->
            VideoListActivity.actionStart(this, videoList, position, subId, from)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                from = 0
                getDataList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                from++
                getDataList()
            }
        })
    }

    override fun initD() {
        getDataList()
    }

    private fun getDataList() {
        AppHelper.fetchSubKey { key ->
            scope.launch {
                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                try {
                    // A missing subid is sent as an empty column id.
                    val params = MHRetrofitClient.params(key, subId ?: "", from, 10)
                    val data = MHRetrofitClient(4).service.getVideoList(params).data ?: emptyList()
                    // As in the feed, a page shorter than ps is the last one.
                    refreshLayout.setEnableLoadMore(data.size >= 10)
                    // Page 0 starts a new list and later pages append to it. For example, full
                    // pages at px 0 and px 1 leave 20 videos, and a third page of 7 makes 27 and
                    // turns load more off.
                    if (from == 0) {
                        videoList = data.toMutableList()
                    } else {
                        videoList.addAll(data)
                    }
                    videoAdapter.setList(videoList)
                } catch (e: Exception) {
                    // A failed page is only logged, and the rows already shown stay.
                    LogUtils.e("column list: " + e.message)
                }
                // Both are finished whichever action started the load, and also after a failure,
                // so neither spinner is left running.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops a page still loading from touching the views of a destroyed screen.
        scope.cancel()
        super.onDestroy()
    }
}
