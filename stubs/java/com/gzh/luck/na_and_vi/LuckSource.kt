// Stand-in for the ad SDK's loader (com.gzh.luck.na_and_vi.LuckSource): it shows no ad and at
// once reports the ad closed, so the code that follows an ad runs.
package com.gzh.luck.na_and_vi

import android.app.Activity
import android.view.ViewGroup
import com.gzh.base.mode.YBean
import com.gzh.luck.listener.YResultCallBack

class LuckSource private constructor(private val callBack: YResultCallBack?) {
    fun load() {
        callBack?.onClose()
    }

    class Builder(private val activity: Activity, private val bean: YBean) {
        private var callBack: YResultCallBack? = null

        fun setPreload(preload: Boolean): Builder = this

        fun setViewGroup(viewGroup: ViewGroup): Builder = this

        fun setYResultCallBack(callBack: YResultCallBack): Builder {
            this.callBack = callBack
            return this
        }

        fun builder(): LuckSource = LuckSource(callBack)
    }
}
