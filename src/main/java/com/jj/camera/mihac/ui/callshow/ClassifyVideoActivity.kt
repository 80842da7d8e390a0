/*
 * Lists the sub-columns of one fixed column and opens each in ItemVideoActivity. initD waits for
 * the API key from AppHelper.fetchSubKey, then makes the request inside scope, a main-thread
 * scope, so the adapter is filled on the main thread; onDestroy cancels that scope.
 */
package com.jj.camera.mihac.ui.callshow

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.mihac.R
import com.jj.camera.mihac.api.MHRetrofitClient
import com.jj.camera.mihac.api.VideoSubBean
import com.jj.camera.mihac.ui.base.BaseMHActivity
import com.jj.camera.mihac.util.AppHelper
import com.jj.camera.mihac.util.LogUtils
import com.jj.camera.mihac.util.StatusBarUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The sub-columns of the tag column (318629); a tap opens ItemVideoActivity for that column.
 */
class ClassifyVideoActivity : BaseMHActivity() {
    private val scope = MainScope()
    private val classifyAdapter =
        object : BaseQuickAdapter<VideoSubBean.ColsDTO, BaseViewHolder>(R.layout.item_content_name) {
            override fun convert(holder: BaseViewHolder, item: VideoSubBean.ColsDTO) {
                holder.setText(R.id.tv_name, item.name)
            }
        }

    override fun setLayoutId(): Int {
        return R.layout.activity_content_list
    }

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_content_top))
        findViewById<TextView>(R.id.tv_title).text = "分类"
        findViewById<View>(R.id.tv_back).setOnClickListener { finish() }
        val rcvContent = findViewById<RecyclerView>(R.id.rcv_content)
        rcvContent.layoutManager = LinearLayoutManager(this)
        rcvContent.adapter = classifyAdapter
        // The extras "subid" and "name" are the keys ItemVideoActivity reads for its column and
        // title.
        classifyAdapter.setOnItemClickListener { _, _, position ->
            val col = classifyAdapter.data[position]
            val intent = Intent(this, ItemVideoActivity::class.java)
            intent.putExtra("subid", col.id)
            intent.putExtra("name", col.name)
            startActivity(intent)
        }
    }

    override fun initD() {
        AppHelper.fetchSubKey { key ->
            scope.launch {
                try {
                    // One request only, page 0 with up to 20 sub-columns; this screen does not
                    // page further.
                    val params = MHRetrofitClient.params(key, "318629", 0, 20)
                    // Type 4 is the only type with a base url; a null data or cols is handed to
                    // setList as is.
                    classifyAdapter.setList(MHRetrofitClient(4).service.getVideoSub(params).data?.cols)
                } catch (e: Exception) {
                    LogUtils.e("tag columns: " + e.message)
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops a request still in flight from filling the list after the screen is
        // gone.
        scope.cancel()
        super.onDestroy()
    }
}
