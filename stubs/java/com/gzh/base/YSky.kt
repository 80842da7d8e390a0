// Stand-in for the ad SDK's settings (com.gzh.base), which is not served: ads are off unless a
// test turns both flags on.
package com.gzh.base

import com.gzh.base.mode.YBean

object YSky {
    const val XT_FULLVIDEO = "full_video"
    const val XT_NATIVE = "native"

    var show = false
    var tagApp = false

    fun getYIsShow(): Boolean = show

    fun isYTagApp(): Boolean = tagApp

    fun findXBeanByPositionId(id: String): YBean = YBean(id)

    /** No decoder: hands back what it is given. */
    fun decode(s: String): String = s
}
