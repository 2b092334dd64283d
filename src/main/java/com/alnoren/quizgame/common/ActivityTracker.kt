package com.alnoren.quizgame.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.alnoren.quizgame.common.pref.PrefsHolder
import com.alnoren.quizgame.common.utils.AppUtils
import java.lang.ref.WeakReference

/**
 * The one holder of app state: the application, the current activity, whether the app is in the
 * foreground, first launch, the privacy agreement and the build's config switches.
 * QuizAppState and AppState are this object under other names.
 */
object ActivityTracker {

    val instance: ActivityTracker get() = this

    private const val KEY_LAUNCHED = "key_app_launched"
    private const val KEY_PRIVACY_AGREED = "key_privacy_agreed"

    private lateinit var application: Application
    private var callback: AppCallback? = null
    private var activityRef: WeakReference<Activity>? = null
    private var startedCount = 0
    private var firstLaunch = false

    class Status internal constructor() {
        val isForeground: Boolean get() = ActivityTracker.startedCount > 0
    }

    val status = Status()

    fun init(app: Application, callback: AppCallback) {
        application = app
        this.callback = callback
        // A missing flag means this is the first start after install.
        firstLaunch = !PrefsHolder.instance.get(KEY_LAUNCHED, false)
        if (firstLaunch) {
            PrefsHolder.instance.put(KEY_LAUNCHED, true).save()
        }
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityRef = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                startedCount++
            }

            override fun onActivityResumed(activity: Activity) {
                activityRef = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                startedCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                if (activityRef?.get() === activity) {
                    activityRef = null
                }
            }
        })
    }

    fun getApplication(): Application = application

    fun getContext(): Context = application

    fun isFirstLaunch(): Boolean = firstLaunch

    /**
     * Forgets the tracked activity, e.g. one left over from an earlier task.
     */
    fun clear() {
        activityRef = null
    }

    fun currentActivity(): Activity? = activityRef?.get()

    fun isPrivacyAgreed(): Boolean = PrefsHolder.instance.get(KEY_PRIVACY_AGREED, false)

    fun setPrivacyAgreed(agreed: Boolean) {
        PrefsHolder.instance.put(KEY_PRIVACY_AGREED, agreed).save()
    }

    /**
     * Release builds show the privacy notice and wait for consent; debug builds start at once.
     */
    fun isConsentRequired(context: Context): Boolean = !AppUtils.isDebugMode(context)

    fun getConfig(): AppConfig = AppConfig
}
