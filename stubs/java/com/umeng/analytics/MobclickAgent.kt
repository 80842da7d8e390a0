// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which is not served: it
// records each event id and logs it.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    val events = mutableListOf<String>()

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        events.add(eventId)
        Log.d("MobclickAgent", "event $eventId")
    }
}
