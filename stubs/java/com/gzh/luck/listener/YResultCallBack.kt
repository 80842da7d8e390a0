// Stand-in for the ad SDK's result callback (com.gzh.luck.listener.YResultCallBack).
package com.gzh.luck.listener

abstract class YResultCallBack {
    open fun onSuccess() {}

    open fun onClose() {}
}
