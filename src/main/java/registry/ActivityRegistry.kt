package registry

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Process-wide list of the app's live activities. Entries are weak, so the registry never keeps an
 * activity alive, and each entry is dropped when its activity is destroyed: through the
 * application's lifecycle callbacks, and in any case on the next register call. Used from the main
 * thread only.
 */
class ActivityRegistry private constructor() {
    private val activities = mutableListOf<WeakReference<Activity>>()

    /**
     * The application the lifecycle callbacks are registered on. A new Application (another
     * process start, or another test) gets its own registration.
     */
    private var callbackOwner: WeakReference<Application>? = null

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.removeAll { it.get() == null || it.get() === activity }
        }
    }

    /**
     * Adds the activity once; registering it again changes nothing.
     */
    fun register(activity: Activity) {
        activities.removeAll { ref -> ref.get().let { it == null || it.isDestroyed } }
        if (activities.none { it.get() === activity }) {
            activities.add(WeakReference(activity))
        }
        val application = activity.application ?: return
        if (callbackOwner?.get() !== application) {
            callbackOwner?.get()?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            callbackOwner = WeakReference(application)
        }
    }

    companion object {
        val instance: ActivityRegistry by lazy { ActivityRegistry() }
    }
}
