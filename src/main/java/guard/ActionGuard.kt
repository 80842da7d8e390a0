package guard

import android.app.Activity

/**
 * Runs an action only while its activity can still show its result.
 */
object ActionGuard {
    fun execute(activity: Activity, block: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            block()
        }
    }
}
