package registry

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Process-wide list of the app's live activities. Entries are weak, so the registry never keeps an
 * activity alive; destroyed ones are dropped on each register call. Used from the main thread only.
 */
class ActivityRegistry private constructor() {
    private val activities = mutableListOf<WeakReference<Activity>>()

    /**
     * Adds the activity once; registering it again changes nothing.
     */
    fun register(activity: Activity) {
        activities.removeAll { ref -> ref.get().let { it == null || it.isDestroyed } }
        if (activities.none { it.get() === activity }) {
            activities.add(WeakReference(activity))
        }
    }

    companion object {
        val instance: ActivityRegistry by lazy { ActivityRegistry() }
    }
}
