/*
 * Passes each activity's window, together with the activity, to the wrapped gestures tracker
 * before the activity is created, then continues the normal lifecycle callback. Equality and hash
 * code follow the wrapped tracker, so two instances around the same tracker count as one.
 */
package app.tracking

import actions.UserActionStrategy
import android.app.Activity
import android.os.Bundle
import com.datadog.android.rum.internal.instrumentation.gestures.d_2
import lifecycle.ActivityLifecycleTracker

class ActivityUserActionTracker(private val gesturesTracker: d_2) :
    ActivityLifecycleTracker() , UserActionStrategy {

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        gesturesTracker.b(activity.window, activity)
        super.onActivityPreCreated(activity, savedInstanceState)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ActivityUserActionTracker
        return gesturesTracker == other.gesturesTracker
    }

    override fun hashCode(): Int {
        return gesturesTracker.hashCode()
    }

    override fun toString(): String {
        return "UserActionTrackingStrategyApi29($gesturesTracker)"
    }
}
