/*
 * Hosts the navigation graph and routes each launch intent by its "key_from_entrance" code to the
 * Wi-Fi screen, the phone login flows or auto-launch. onCreate either restarts the activity when
 * restored without a successful config, or sets up the graph argument, WindowHelper and
 * auto-launch. onNewIntent repeats the routing for an instance that is already running. A splash
 * dialog is created on start or on a ShowSplashDialogEvent, and runAfterSplash holds a callback
 * until that dialog is dismissed.
 */
package com.alnoren.quizgame

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.navigation.NavArgument
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.alnoren.quizgame.application.ApplicationProxy
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.BaseActivity
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.BasePresenter
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.WindowHelper
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.dialog.SplashDialog
import com.alnoren.quizgame.event.ShowSplashDialogEvent
import com.alnoren.quizgame.function.autolaunch.AutoLaunchManager
import com.alnoren.quizgame.function.splash.SplashFragment
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.main.WifiFragment
import com.alnoren.quizgame.utils.ToastUtils
import com.xtwxgr.accomwifiwizard.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    companion object

    private var splashDialog: SplashDialog? = null
    /**
     * Holds at most one pending callback, so a second runAfterSplash call while the dialog shows
     * replaces the first.
     */
    private var dismissCallback: (() -> Unit)? = null
    /**
     * Entrance code read from the intent, defaulting to 1 when the extra is absent: 6 starts
     * auto-launch, 2, 3 and 5 open a function, and -1 to -3 run account actions.
     */
    var enterType: Int = 1
        private set
    /**
     * onCreate sets this before calling super.onCreate, and createPresenter passes its value to
     * the presenter.
     */
    private var splashEnabled = true

    override fun createPresenter(): BasePresenter {
        return MainPresenter(this).apply { setSplashEnabled(splashEnabled) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracker.clear()
        // The application is initialized here only when the tracker reports no foreground state
        // and the application is an ApplicationProxy.
        if (!ActivityTracker.status.isForeground && application is ApplicationProxy) {
            (application as ApplicationProxy).initQuizApp()
        }

        EventBus.getDefault().register(this)
        InterruptOpenAppReceiver.register(this)

        val configResult = AppViewModelProvider.instance.get(UserViewModel::class.java)
            .configState()
            .value
        // A restore from saved state without a successful config is not rebuilt. For example, a
        // null configState value finishes this instance and starts a new MainActivity.
        if (savedInstanceState != null
            && (configResult == null
                    || configResult.data !is ConfigResult.ConfigSuccess)
        ) {
            splashEnabled = false
            // super.onCreate is still called before finishing, since Android requires it in every
            // onCreate.
            super.onCreate(savedInstanceState)
            Logger.i("MainActivity", "restartActivity")
            finish()

            val intent =
                Intent(ActivityTracker.currentActivity(), MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The new instance is started from the activity the tracker reports as current, and
            // the !! throws if the tracker has none.
            ActivityTracker.currentActivity()!!.startActivity(intent)
            return
        }

        splashEnabled = true
        super.onCreate(savedInstanceState)
        window?.decorView?.setBackgroundColor(Color.WHITE)

        // 首先重置标记
        WifiFragment.markReportPending()

        // 获取导航图形
        val navController = Navigation.findNavController(
            this,
            R.id.test_nav_host_fragment
        )
        val graph = navController.graph

        // 设置导航参数
        val openFunction = intent.getStringExtra("key_to_function")
        // The function name becomes the default value of a graph-level argument, so destinations
        // can read it from their arguments.
        openFunction?.let {
            val argument = NavArgument.Builder().setDefaultValue(it).build()
            graph.addArgument("key_to_function", argument)
        }

        enterType = intent.getIntExtra("key_from_entrance", 1)

        WindowHelper.attach(this)

        if (enterType == 6) {
            AutoLaunchManager.start()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        WifiFragment.markReportPending()

        // A null intent or a missing extra falls back to 1, which matches no branch below, so
        // nothing else happens.
        enterType = intent?.getIntExtra("key_from_entrance", 1) ?: 1
        Logger.i("MainActivity", "onNewIntent: mEnter = $enterType")
        // Account codes -1 to -3 are handled first and end the method.
        if (handleEnterAction(enterType)) {
            return
        }
        when (enterType) {
            2, 3, 5 -> {
                // Entrance 2 goes ahead with no signed-in user, while 3 and 5 are dropped when
                // userState is null.
                if (enterType != 2) {
                    val user =
                        AppViewModelProvider.instance.get(UserViewModel::class.java)
                            .userState.value
                    if (user == null) {
                        return
                    }
                }
                val toFunction = intent?.getStringExtra("key_to_function") ?: ""
                val fragments = supportFragmentManager.fragments
                // Expects at least one fragment, since last() throws on an empty list.
                val parent = fragments.last()
                if (parent is NavHostFragment) {
                    val children = parent.childFragmentManager.fragments
                    val child = children.last()
                    // A WifiFragment already on top opens the function at once. Otherwise the
                    // function is queued through launchFunction and the back stack is popped to
                    // R.id.main, keeping main itself because inclusive is false.
                    if (child is WifiFragment) {
                        // 尝试直接打开而不使用延迟机制
                        child.openFunction(toFunction)
                        return
                    }
                }

                // 在创建新WifiFragment时，使用launcher机制
                WifiFragment.launchFunction(toFunction)
                Navigation.findNavController(
                    this,
                    R.id.test_nav_host_fragment
                )
                    .popBackStack(R.id.main, false)
            }
            6 -> {
                AutoLaunchManager.start()
            }
        }
    }

    /**
     * Returns true for -1, -2 and -3 even when no action can run, so onNewIntent stops there.
     * Returns false for every other code.
     */
    private fun handleEnterAction(action: Int): Boolean {
        if (action == -1 || action == -2 || action == -3) {
            val fragments = supportFragmentManager.fragments
            val parent = fragments.last()
            if (parent !is NavHostFragment) {
                ToastUtils.show("请在TestActivity界面操作解绑")
                return true
            }
            val children = parent.childFragmentManager.fragments
            // Unlike onNewIntent, this checks the first child fragment rather than the last one.
            val child = children.getOrNull(0)
            if (child !is WifiFragment) {
                return true
            }
            when (action) {
                -1 -> {
                    val bundle = Bundle()
                    // -1 and -2 both go to phone login and differ only in the captcha type,
                    // "un_bind" or "logout".
                    bundle.putString("key_captcha_type", "un_bind")
                    child.navigate(
                        R.id.action_to_login_phone,
                        bundle
                    )
                }
                -2 -> {
                    val bundle = Bundle()
                    bundle.putString("key_captcha_type", "logout")
                    child.navigate(
                        R.id.action_to_login_phone,
                        bundle
                    )
                }
                -3 -> {
                    AppViewModelProvider.instance.get(UserViewModel::class.java)
                        .confirmLogout(child)
                }
            }
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        ensureSplashDialog()

    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground resets the splash launch timer.
        SplashFragment.resetLaunchTimer()
    }

    private fun ensureSplashDialog() {
        // Only one dialog exists at a time. No dialog is created when loadAd returns null.
        if (splashDialog != null) {
            return
        }
        val splashAdHolder = SplashDialog.loadAd()
        if (splashAdHolder == null) {
            return
        }

        splashDialog = SplashDialog(
            this,
            dialogTag(),
            splashAdHolder
        )
        splashDialog?.showSplash()
        // Dismissal clears the reference so the next onStart or event can build a new dialog, then
        // runs the pending callback once and drops it.
        splashDialog?.setOnDismissListener {
            splashDialog = null
            dismissCallback?.invoke()
            dismissCallback = null
        }
    }

    /**
     * Runs on the main thread because the dialog touches the UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showSplashDialog(event: ShowSplashDialogEvent) {
        ensureSplashDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = supportFragmentManager.fragments
        val parent = fragments.last()
        var fragment: BaseFragment? = null
        if (parent is NavHostFragment) {
            val children = parent.childFragmentManager.fragments
            if (children.isNotEmpty()) {
                // The fragment is null when there is no NavHostFragment or it has no children. The
                // cast throws if the first child is not a BaseFragment.
                fragment = children[0] as BaseFragment
            }
        }
        presenter.handleResult(fragment, requestCode, resultCode, data)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        WindowHelper.onFocusChanged(hasFocus)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        WindowHelper.detach()
        InterruptOpenAppReceiver.unregister(this)
    }

    fun runAfterSplash(callback: () -> Unit) {
        if (splashDialog == null) {
            // With no splash dialog showing, the callback runs at once and synchronously.
            callback.invoke()
        } else {
            dismissCallback = callback
        }
    }

    /**
     * The tag includes hashCode, so each activity instance gets its own dialog tag.
     */
    fun dialogTag() = "dialog_tag_${hashCode()}"
}
