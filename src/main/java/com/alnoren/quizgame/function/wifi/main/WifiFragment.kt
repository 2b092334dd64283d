/*
 * Runs the Wi-Fi home screen. It shows connection status, the list of nearby networks, six
 * floating reward envelopes and entry points to the Wi-Fi tools. Status and scan results arrive as
 * LiveData from the activity-scoped WifiModel and are copied into wifiState and scanResults;
 * updateWifiStatus and updateScanList then redraw the screen from those two fields. The user view
 * model's loading state decides when a pending launch request or the startup dialogs can run. The
 * pending request and the report flag sit in the companion object, so they are shared across
 * instances: launchFunction or onCreate set them, and onResume consumes them.
 */
package com.alnoren.quizgame.function.wifi.main

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.analytics.HomeAnalytics
import com.alnoren.quizgame.analytics.RedPacketAnalytics
import com.alnoren.quizgame.analytics.SignInReporter
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.ErrorDialogMapper
import com.alnoren.quizgame.common.ViewState
import com.alnoren.quizgame.common.dialog.DialogStack
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.common.utils.ScreenUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.databinding.FragmentWifiBinding
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.dialog.QuizSimpleDialog
import com.alnoren.quizgame.dialog.SignInDialog
import com.alnoren.quizgame.event.PermissionRefreshEvent
import com.alnoren.quizgame.utils.ToastUtils
import com.alnoren.quizgame.function.envelope.CashInEvent
import com.alnoren.quizgame.function.envelope.Envelope
import com.alnoren.quizgame.function.envelope.EnvelopeListener
import com.alnoren.quizgame.function.envelope.EnvelopeOpenedEvent
import com.alnoren.quizgame.function.envelope.FloatEnvelopeManager
import com.alnoren.quizgame.function.envelope.SyncEvent
import com.alnoren.quizgame.function.main.MainDialogs
import com.alnoren.quizgame.function.newuser.sign.NewUserSignInDialog
import com.alnoren.quizgame.function.popup.HomePopup
import com.alnoren.quizgame.function.splash.SplashFragment
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.task.TaskDataManager
import com.alnoren.quizgame.function.wifi.WifiRepository
import com.alnoren.quizgame.function.wifi.detail.WifiDetailActivity
import com.alnoren.quizgame.function.wifi.dialog.RuleDialog
import com.alnoren.quizgame.function.wifi.dialog.WifiConnectDialog
import com.alnoren.quizgame.function.wifi.main.envelpoe.CoinFlyAnimator
import com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView
import com.alnoren.quizgame.function.wifi.security.WifiSecurityActivity
import com.alnoren.quizgame.function.wifi.speedtest.WifiSpeedTestActivity
import com.alnoren.quizgame.function.wifi.speedup.WifiSpeedUpActivity
import com.alnoren.quizgame.function.withdraw.WithdrawItem
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.meals.MealsTaskManager
import com.alnoren.quizgame.utils.DensityUtils
import com.alnoren.quizgame.utils.WifiUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.xtwxgr.accomwifiwizard.R
import kotlinx.android.synthetic.main.fragment_wifi.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Many callbacks here (EventBus, envelope listener, animators) touch views, so they check
 * viewCreated or the animation flags before doing so.
 */
class WifiFragment : BaseAppFragment() {

    /**
     * State in this object is static, so a request stored by launchFunction before any fragment
     * exists is still seen by the next instance that resumes.
     */
    companion object Launcher {
        /**
         * Collapsed list preset: 132 dp high, arrow at 0°, "show more" label; the expanded preset
         * below is 324 dp with the arrow turned 180°.
         */
        private val showMoreState = ShowMoreStateSetting(DensityUtils.dp2px(132), 0F,
            R.string.show_more)
        private val showLessState = ShowMoreStateSetting(DensityUtils.dp2px(324), 180F,
            R.string.show_less)
        /**
         * Resting downward offset of the list during the scan animation; the list moves between 0
         * and this value.
         */
        private val scanOffset = DensityUtils.dp2px(24)

        /**
         * Key of a screen to open once the home screen is ready; cleared when handled and in
         * onDestroy.
         */
        private var pendingFunction: String? = null
        /**
         * One-shot flag; reportFunctionEntry reads it and clears it, so at most one launch report
         * is sent per markReportPending call.
         */
        private var needLogReport: Boolean = false

        fun markReportPending() {
            needLogReport = true
        }

        /**
         * Only stores the key; handlePendingFunction acts on it later.
         */
        fun launchFunction(fn: String) {
            pendingFunction = fn
        }
    }

    private lateinit var binding: FragmentWifiBinding
    private lateinit var profitViewModel: NetProfitViewModel

    /**
     * Set in onStart and cleared in onResume, so the pending function is handled once per start,
     * not on every resume.
     */
    private var needsRefresh = false
    /**
     * Keeps showStartupDialogs to a single run per fragment instance, although both onResume and
     * config success can reach it.
     */
    private var dialogShown = false
    /**
     * Last known location-permission result; onStart compares it with the model to catch a change
     * made while the screen was away, such as in system settings.
     */
    private var permissionGranted = false
    /**
     * True during the two-second window in which a second back press closes the activity.
     */
    private var exitPending = false
    /**
     * True from onViewCreated until onDestroyView; guards view access from callbacks that can
     * arrive while no view exists.
     */
    private var viewCreated = false
    /**
     * Code of the screen the user left to (5 for feedback, 8 for the Wi-Fi tools); onResume
     * reports it once and then clears it.
     */
    var pendingEntry: Int? = null

    /**
     * True while the scan animation runs; updateScanList and playScanAnimation stay idle until it
     * ends.
     */
    private var scanAnimating = false
    private var scanAnimator: AnimatorSet? = null
    /**
     * Whether the list uses the expanded preset; toggleListExpanded flips it before its animation
     * starts.
     */
    private var expanded = false
    private var expandAnimating = false
    private var expandAnimator: AnimatorSet? = null

    private val actions = WifiActions()
    private val withdrawViewModel: WithdrawViewModel by lazy { WithdrawViewModel() }
    private val wifiModel by activityViewModels<WifiModel>()
    /**
     * Holds the no-network status until the first wifiStatus emission replaces it.
     */
    private var wifiState: WifiStatusConfig = NoNetworkWifiStatus
    /**
     * Filled in place by the scanResults observer, which then calls notifyDataSetChanged on the
     * adapter built from this list.
     */
    private val scanResults = mutableListOf<ScanResult>()
    private val scanAdapter by lazy {
        WifiScanListAdapter(scanResults).apply {
            setListener(object : WifiScanListAdapter.Listener {
                override fun onItemClick(position: Int, data: ScanResult) {
                    // Tapping the network that is currently connected opens its details; tapping
                    // any other network opens the connect dialog. Analytics code 1 marks a tap and
                    // 2 a long press.
                    if (WifiUtil.getCurrentSsid() == data.SSID) {
                        actions.openDetail(data)
                    } else {
                        connectWifi(data)
                    }
                    HomeAnalytics.reportHomeListClick(1)
                }

                override fun onItemLongClick(position: Int, data: ScanResult) {
                    actions.openDetail(data)
                    HomeAnalytics.reportHomeListClick(2)
                }
            })
        }
    }

    private val envelopeAnimator = CoinFlyAnimator()
    /**
     * Registered with FloatEnvelopeManager only between onStart and onStop.
     */
    private val eventListener = object : EnvelopeListener {
        override fun onCashIn(e: CashInEvent) {
            // A cash-in plays the coin animation; open and sync events only redraw the envelopes.
            onEnvelopeEvent(e)
        }

        override fun onEnvelopeOpened(event: EnvelopeOpenedEvent) {
            refreshEnvelopes()
        }

        override fun onSync(event: SyncEvent) {
            refreshEnvelopes()
        }
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        // Replaces any value set earlier by launchFunction, and sets null when there are no
        // arguments or no such key.
        pendingFunction = arguments?.getString("key_to_function")
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingFunction = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        needsRefresh = true
        // Redraws the envelopes on every start, with animate set so that show events are reported
        // again.
        refreshEnvelopes(true, animate = true)
        FloatEnvelopeManager.addListener(eventListener)
        // Example: permission was refused, the user grants it in settings and returns; grant is
        // true and differs from the stored false, so the screen refreshes as if a permission event
        // had arrived.
        val grant = wifiModel.isPermissionGranted()
        if (permissionGranted != grant) {
            permissionGranted = grant
            onPermissionRefresh(PermissionRefreshEvent())
        }
    }

    override fun onStop() {
        super.onStop()
        FloatEnvelopeManager.removeListener(eventListener)
    }

    override fun onResume() {
        super.onResume()
        // Deferred through runWhenMainVisible so the launch report waits for the splash inside
        // MainActivity.
        runWhenMainVisible {
            reportFunctionEntry()
        }
        if (needsRefresh) {
            needsRefresh = false
            handlePendingFunction()
        }
        binding.vDailyTaskContainer.taskPageView.refreshIfNeeded()
        // Reports the return from the screen recorded in pendingEntry, then clears it so the
        // return counts once.
        pendingEntry?.let {
            pendingEntry = null
            HomeAnalytics.reportHomeBack(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, b: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_wifi, container, false)
        binding = FragmentWifiBinding.bind(rootView)
        // Gives the layout's click bindings the WifiActions instance; the other views are reached
        // through synthetic properties.
        binding.actions = actions
        return rootView
    }

    override fun onViewCreated(v: View, b: Bundle?) {
        super.onViewCreated(v, b)
        viewCreated = true
        setupViews()
        observeViewModels()

        val owner = viewLifecycleOwner
        // The model is started before its LiveData is observed, and onDestroyView releases it, so
        // each view lifetime has its own init/release pair.
        wifiModel.init()
        // A status change redraws the header and also the list, because the list's visibility
        // depends on the status.
        wifiModel.wifiStatus().observe(owner, Observer {
            wifiState = it
            updateWifiStatus()
            updateScanList()
        })
        wifiModel.scanResults().observe(owner, Observer {
            // The list is replaced in place, then the list area and its expand toggle are
            // recomputed from the new size.
            scanResults.clear()
            scanResults.addAll(it)
            scanAdapter.notifyDataSetChanged()
            updateScanList()
        })
        FloatEnvelopeManager.startNow()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
        val owner = viewLifecycleOwner
        // Mirrors wifiModel.init in onViewCreated; observers tied to the view owner are removed
        // and running animations stopped.
        wifiModel.release()
        wifiModel.wifiStatus().removeObservers(owner)
        wifiModel.scanResults().removeObservers(owner)
        expandAnimator?.cancel()
        scanAnimator?.cancel()
        envelopeAnimator.cancel()
    }

    /**
     * Reached from EventBus on the main thread and called directly from onStart and the permission
     * callback; the model is always refreshed, the views only while they exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPermissionRefresh(e: PermissionRefreshEvent) {
        wifiModel.refreshPermission()
        wifiModel.refreshState()
        if (viewCreated) {
            updateWifiStatus()
            updateScanList()
        }
    }

    /**
     * With enterType 5 the request is only stored, and onResume or config success handles it
     * later; any other value tries it now.
     */
    fun openFunction(function: String) {
        launchFunction(function)
        val enterType = (activity as? MainActivity)?.enterType ?: -1
        if (enterType != 5) {
            handlePendingFunction()
        }
    }

    // ── ViewModel ────────────────────────────────────────────────

    private fun observeViewModels() {
        profitViewModel = AppViewModelProvider.instance.get(NetProfitViewModel::class.java)
        getUserViewModel().loadingState.observe(viewLifecycleOwner, Observer {
            // Falls back to peekContent so a state that was already consumed is still applied when
            // the view and observer are recreated.
            val state = it.getContentIfNotHandled() ?: it.peekContent()
            when (state) {
                is ViewState.LoadingState -> {
                    binding.loadingViewRoot.loadingView.visibility = View.VISIBLE
                }
                is ViewState.ConfigSuccess -> {
                    binding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
                    handlePendingFunction()
                    Logger.d("NetProfitViewModel", "执行进入主页的逻辑 ")
                }
                is ViewState.ConfigCached -> {
                    Logger.d("NetProfitViewModel", "初始化失败 ")
                    binding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
                    val code = state.code
                    // Only error code 1 with earning enabled gets the retry dialog; dismissing it
                    // by any means, including the retry button, restarts initialisation.
                    if (code == 1 && AppState.getConfig().isEarnEnabled()) {
                        val type = ErrorDialogMapper.getErrorInfo(1)
                        QuizSimpleDialog(
                            requireActivity(), serverUserId =
                                getUserViewModel().userId ?: "-1"
                            , openFrom = getEntrance()
                        )
                            .setImage(type.imageRes)
                            .setTitle(type.titleRes)
                            .setMessage(type.messageRes)
                            .setPositiveButton(R.string.retry) { it.dismiss() }
                            .setOnDismiss { _, _ ->
                                //重试 初始化
                                getUserViewModel().refresh(
                                    false,
                                    getUserViewModel().userInfo.value
                                )
                            }
                            .show()
                        HomeAnalytics.reportInitializationShow()
                    }
                }
            }
        })

        // One-shot observer: on the first non-null withdraw list it detaches itself and refreshes
        // the coin total.
        val observerData = object : Observer<ArrayList<WithdrawItem>> {
            override fun onChanged(list: ArrayList<WithdrawItem>?) {
                if (list != null) {
                    withdrawViewModel.data.removeObserver(this)
                    binding.totalCoinView.refresh()
                }
            }
        }

        //用户信息有效时 设置 提钱界面 提钱入口 的 显示 金币值。
        getUserViewModel().userInfo.observe(viewLifecycleOwner, Observer { userBean ->
            userBean?.coinInfoData?.observe(viewLifecycleOwner, Observer { info ->
                if (info != null) {
                    userBean.coinAnim = info.existingCoin
                    binding.totalCoinView.setCoin(info.existingCoin)
                }
            })
        })

        // Applies the coin value already held, if any, without waiting for an emission; the
        // withdraw observer is attached only in that case.
        val userBean = getUserViewModel().userInfo.value
        userBean?.let {
            it.coinInfoData?.value?.let { d ->
                binding.totalCoinView.setCoin(d.existingCoin)
                withdrawViewModel.data.observe(viewLifecycleOwner, observerData)
            }
        }

        // The task page shares the screen-wide loading spinner.
        binding.vDailyTaskContainer.taskPageView.loading.observe(viewLifecycleOwner, Observer { loading ->
            binding.loadingViewRoot.loadingView.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        })
        binding.vDailyTaskContainer.taskPageView.attachFragment(this, profitViewModel)
    }

    // ── View Setup ───────────────────────────────────────────────

    private fun setupViews() {
        // On notched screens the top background, the status-bar guideline and the list-top
        // guideline all move down by the status-bar height.
        if (activity != null && ScreenUtils.hasNotch(activity)) {
            val notchHeight = ScreenUtils.getStatusBarHeight(context)
            binding.vWifiStateBg.layoutParams.height =
                resources.getDimensionPixelSize(R.dimen.wifi_top_bg_height) + notchHeight
            binding.guidelineStatusBar.setGuidelineBegin(notchHeight)
            binding.guidelineListTop.setGuidelineBegin(
                resources.getDimensionPixelSize(R.dimen.wifi_list_top_margin) + notchHeight,
            )
        }
        // A new instance starts with expanded false, so it always begins with the collapsed
        // preset.
        val state = if (expanded) showLessState else showMoreState
        rv_wifi_list.adapter = scanAdapter
        rv_wifi_list.layoutManager = LinearLayoutManager(rv_wifi_list.context, RecyclerView.VERTICAL, false)
        rv_wifi_list.layoutParams.height = state.listHeight
        rv_wifi_list.requestLayout()

        ll_btn_show_or_hide.setOnClickListener { toggleListExpanded() }
        iv_show_or_hide.rotation = state.iconRotation
        tv_show_or_hide.setText(state.textId)
        iv_btn_wifi_refresh.setOnClickListener { playScanAnimation() }
        tv_btn_enable_wifi.setOnClickListener {
            // In the unknown state the button asks for location permission; in any other state it
            // turns Wi-Fi on. It reports 1, 2 or 3 for no network, disabled or unknown, and -1
            // otherwise.
            val isUnknownState = wifiState == UnknownWifiStatus
            if (isUnknownState) requestLocationPermission() else WifiUtil.enableWifi(true)
            HomeAnalytics.reportHomeNetworkClick(
                when (wifiState) {
                    NoNetworkWifiStatus -> 1
                    DisabledWifiStatus -> 2
                    UnknownWifiStatus -> 3
                    else -> -1
                }
            )
        }

        // Click indexes 0 to 5 match both envelopeViewOf and FloatEnvelopeManager positions.
        rev_1.setOnClickListener { onEnvelopeClick(it, 0) }
        rev_2.setOnClickListener { onEnvelopeClick(it, 1) }
        rev_3.setOnClickListener { onEnvelopeClick(it, 2) }
        rev_4.setOnClickListener { onEnvelopeClick(it, 3) }
        rev_5.setOnClickListener { onEnvelopeClick(it, 4) }
        rev_6.setOnClickListener { onEnvelopeClick(it, 5) }
        // With earning disabled, every reward element is hidden: envelopes, fixed buttons, rule
        // button, coin total and daily tasks.
        if (AppState.getConfig().isEarnEnabled().not()) {
            group_float_envelope.visibility = View.GONE
            ll_fixed_btn_container.visibility = View.GONE
            tv_btn_rule.visibility = View.GONE
            binding.totalCoinView.visibility = View.GONE
            binding.vDailyTaskContainer.root.visibility = View.GONE
        }

    }

    // ── 功能跳转 ─────────────────────────────────────────────────

    private fun reportFunctionEntry() {
        // Sends a report only once per markReportPending call.
        if (!needLogReport) {
            return
        }
        needLogReport = false
        val enterType = (activity as? MainActivity)?.enterType ?: -1
        // Maps the entry to a report type: enterType 1 gives 1; enterType 2 or 3 gives 2 for
        // speed-up or 3 for envelope; anything else sends nothing.
        val type: Int? = when (enterType) {
            1 -> 1
            2, 3 -> when (pendingFunction) {
                "to_function_speed_up" -> 2
                "to_function_consume_envelope" -> 3
                else -> null
            }
            else -> null
        }
        if (type != null) {
            val launchSeconds = SplashFragment.elapsedSeconds()
            // The launch reason is reported only from 8 s after the launch timer's reset; earlier
            // entries send an empty string.
            val reason = if (launchSeconds >= 8) SplashFragment.getLaunchReasonOrDefault() else ""
            HomeAnalytics.reportLaunch(type, launchSeconds.toString(), reason)
        }
    }

    /**
     * Runs only while resumed. Speed-up opens right away; every other key waits for config
     * success. Envelope consumption opens the last ready envelope, and if it finds none, it falls
     * back to the startup dialogs, as does any other key or null.
     */
    private fun handlePendingFunction() {
        // Returns without clearing pendingFunction, so onResume or config success can retry.
        if (!isResumed) {
            return
        }
        when (pendingFunction) {
            "to_function_speed_up" -> {
                // Cleared before the deferred action runs, so a second call cannot open speed-up
                // twice.
                pendingFunction = null
                runWhenMainVisible {
                    actions.openSpeedUp()
                }
            }
            else -> {
                //初始化没有完成不处理了.完成回调 监听会执行此流程
                if (getUserViewModel().loadingState.value?.peekContent() !is ViewState.ConfigSuccess) {
                    return
                }
                // The key is cleared whether or not an envelope is found, so the startup dialogs
                // run only once for it.
                if (pendingFunction == "to_function_consume_envelope") {
                    pendingFunction = null
                    val env = FloatEnvelopeManager.lastAvailable
                    if (env != null && env.isReady) {
                        runWhenMainVisible { openEnvelope(env) }
                        return
                    }
                }
                showStartupDialogs()
            }
        }
    }

    /**
     * Shows one of two sequences, once per instance and only when earning is enabled. If
     * profitViewModel supplies a dialog, it is shown, and the new-user sign-in dialog follows on
     * dismiss. Otherwise the sign-in dialog, the home popup and the meals task are shown directly.
     */
    private fun showStartupDialogs() {
        if (AppState.getConfig().isEarnEnabled() && !dialogShown) {
            val info = profitViewModel.showDialog(this)
            if (info != null) {
                // Set before the dialog is shown, so re-entry from onResume or config success
                // cannot stack a second sequence.
                dialogShown = true
                info.setOnDismiss { _, _ ->
                    AppViewModelProvider.instance.get(GlobalPropertyViewModel::class.java)
                        .getSignInInfo().value?.let {
                            NewUserSignInDialog(
                                requireActivity(), getEntrance()
                                , getUserViewModel().userId!!, it
                            ).show()
                        }
                    HomeAnalytics.reportInitializationClick()
                }
                info.show()

            } else {

                dialogShown = true
                val signInInfo = profitViewModel.getGlobalProperty().getSignInInfo().value
                // The sign-in dialog needs sign-in info, MainDialogs approval and no SignInDialog
                // already in DialogStack.
                if (signInInfo != null && MainDialogs.canShow(signInInfo) && DialogStack.contains(
                        SignInDialog
                            ::class.java
                    ).not()
                ) {
                    SignInDialog(
                        requireActivity(),
                        getUserViewModel().userInfo.value!!.serverUserId,
                        getEntrance()
                        , 1,
                        signInInfo,
                        { getUserViewModel().signIn(it) }, {}

                    ).show()
                }
                HomePopup().apply {
                    show(requireActivity(), getEntrance())
                }

                MealsTaskManager.show(
                    requireActivity(),
                    getUserViewModel().userId!!, getEntrance()
                ) {
                    // Each meal bonus granted by the meals task is cashed in with the fixed
                    // description text.
                    profitViewModel.cashIn(it, getString(R.string.three_meals_bonus_cash_in_desc))
                }


            }
        }
    }

    // ── WiFi 状态更新 ─────────────────────────────────────────────

    private fun updateWifiStatus() {
        // Every header text and icon comes from wifiState; the enable button and the scan-status
        // detail are shown only when the state is clickable.
        iv_wifi_status.setImageResource(wifiState.getIconRes())
        tv_wifi_status.text = wifiState.getTitleText()
        tv_wifi_describe.text = wifiState.getInfoText()
        tv_btn_enable_wifi.text = wifiState.getButtonText()
        tv_btn_enable_wifi
            .visibility = if (wifiState.isClickable()) View.VISIBLE else View.GONE
        tv_wifi_scan_status_detail.text = wifiState.getEmptyText()
        tv_wifi_scan_status_detail
            .visibility = if (wifiState.isClickable()) View.VISIBLE else View.GONE
    }

    /**
     * A non-compact state hides both the list and the empty status, collapses the list and stops
     * the scan. In a compact state, 0 results show the empty status, 1 result shows the list
     * without the toggle and collapses it, and 2 or more show the toggle.
     */
    private fun updateScanList() {
        if (!wifiState.isCompact()) {
            cl_wifi_scan_status.visibility = View.GONE
            ff_wifi_list.visibility = View.GONE
            collapseList()
            stopScanAnimation()
            return
        }
        // While scanning, the layout stays as it is; onAnimationEnd calls this method again with
        // the final results.
        if (scanAnimating) return
        when (scanResults.size) {
            0 -> {
                cl_wifi_scan_status.visibility =
                    View.VISIBLE
                ff_wifi_list.visibility = View.GONE
                collapseList()
            }
            1 -> {
                cl_wifi_scan_status.visibility = View.GONE
                ff_wifi_list.visibility = View.VISIBLE
                ll_btn_show_or_hide.visibility = View.GONE
                collapseList()
            }
            else -> {
                cl_wifi_scan_status.visibility = View.GONE
                ff_wifi_list.visibility = View.VISIBLE
                ll_btn_show_or_hide.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Starts only in a compact state, with at least one result and no scan already running. The
     * spin, the list movement and the text fade share one 2.5 s timeline.
     */
    private fun playScanAnimation() {
        if (wifiState.isCompact().not()) return
        if (scanResults.size <= 0) return
        if (scanAnimating) return
        // A float animator with no target, driven only by its listener: three full turns (1080°)
        // over 2.5 s.
        val rotate = ObjectAnimator.ofFloat(0F, 360F * 3).also {
            it.addUpdateListener { a ->
                iv_btn_wifi_refresh.rotation =
                    a.animatedValue as Float
            }
        }
        // 列表在开始时下沉后回弹，结束时再次下沉
        val translate = ObjectAnimator.ofInt(0, 1).also {
            it.addUpdateListener { a ->
                val rate = a.animatedFraction
                val rampWidth = 0.1F
                val distance = when {
                    // Worked values: fraction 0 gives distance -1 and translationY 0; fraction
                    // 0.05 gives -0.5, so 12 dp; from 0.1 to 0.9 the list rests at 24 dp.
                    rate in 0F..0.1F -> -(rampWidth - rate) / rampWidth
                    // Fraction 0.95 gives -0.5 (12 dp) and fraction 1 gives -1, which brings the
                    // list back to 0.
                    rate in 0.9F..1F -> -(rate - 0.9F) / rampWidth
                    else -> 0F
                }
                rv_wifi_list
                    .translationY = scanOffset + scanOffset * distance
            }
        }
        val scanTextAnim = ObjectAnimator.ofInt(0, 1).also {
            it.addUpdateListener { a ->
                val rate = a.animatedFraction
                val rampWidth = 0.1F
                tv_wifi_list_scan.apply {
                    // Fractions outside these ranges change nothing, so alpha holds its last
                    // value: "running" fades in, holds, fades out by 0.6, then "finish" fades in.
                    // For example, 0.65 shows "finish" at alpha 0.5.
                    when (rate) {
                        in 0F..0.1F -> {
                            setText(R.string.wifi_search_running)
                            alpha = rate / rampWidth
                        }
                        in 0.5F..0.6F -> {
                            setText(R.string.wifi_search_running)
                            alpha = ((0.6F - rate) / rampWidth)
                        }
                        in 0.6F..0.7F -> {
                            setText(R.string.wifi_search_finish)
                            alpha = (rate - 0.6F) / rampWidth
                        }
                        in 0.9F..1F -> {
                            setText(R.string.wifi_search_finish)
                            alpha = ((1F - rate) / rampWidth)
                        }
                    }
                }
            }
        }
        // Any earlier set is cancelled so only one animator drives these views.
        scanAnimator?.cancel()
        scanAnimating = true
        scanAnimator = AnimatorSet().apply {
            duration = 2500L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                // Android also calls onAnimationEnd after cancel, so a cancelled scan still clears
                // the flag and redraws the list.
                override fun onAnimationEnd(animation: Animator) {
                    scanAnimating = false
                    updateScanList()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            playTogether(rotate, translate, scanTextAnim)
            start()
        }
        HomeAnalytics.reportHomeListClick(3)
    }

    // ── 列表展开/折叠 ────────────────────────────────────────────

    private fun toggleListExpanded() {
        // Taps during the 500 ms animation are ignored. The target is chosen from the state before
        // the flip, and the animation runs from the current arrow angle and list height to the
        // target.
        if (expandAnimating) {
            return
        }
        val target = if (expanded) showMoreState else showLessState
        val rotateAnim = ObjectAnimator.ofFloat(iv_show_or_hide.rotation, target.iconRotation)
        rotateAnim.addUpdateListener { v ->
            iv_show_or_hide.rotation = v.animatedValue as Float
        }
        val heightAnim = ObjectAnimator.ofInt(rv_wifi_list.height, target.listHeight)
        heightAnim.addUpdateListener { v ->
            rv_wifi_list.layoutParams.height = v.animatedValue as Int
            rv_wifi_list.requestLayout()
        }
        expandAnimator?.cancel()
        expandAnimating = true
        // Flipped before the animation ends, so collapseList and the analytics code (4 for expand,
        // 5 for collapse) already see the new state.
        expanded = !expanded
        expandAnimator = AnimatorSet().apply {
            duration = 500L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The label switches to the target text when the animation starts, not when it
                    // ends.
                    tv_show_or_hide.setText(target.textId)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            addListener(object : Animator.AnimatorListener {
                // Also runs when the set is cancelled, because cancel is followed by end, so the
                // flag cannot stay set.
                override fun onAnimationEnd(animation: Animator) {
                    expandAnimating = false
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            playTogether(rotateAnim, heightAnim)
            start()
        }
        HomeAnalytics.reportHomeListClick(if (expanded) 4 else 5)
    }

    /**
     * Collapses at once, without animation, and does nothing if the list is already collapsed.
     */
    private fun collapseList() {
        if (!expanded) return
        expanded = false
        if (expandAnimating) {
            // The running expand set is cancelled first so its height updates cannot override the
            // collapsed height set below.
            expandAnimator?.cancel()
            expandAnimating = false
        }
        rv_wifi_list.layoutParams.height = showMoreState.listHeight
        rv_wifi_list.requestLayout()
        tv_show_or_hide.setText(R.string.show_more)
        iv_show_or_hide.rotation = showMoreState.iconRotation
    }

    /**
     * Cancels the scan and clears the text alpha and list offset the animation leaves behind.
     */
    private fun stopScanAnimation() {
        if (scanAnimating) {
            scanAnimator?.cancel()
            scanAnimating = false
            tv_wifi_list_scan.alpha = 0F
            rv_wifi_list.translationY = 0F
        }
    }

    private fun connectWifi(wifi: ScanResult) {
        val ssid = wifi.SSID
        // Tapping the network that is already connected does nothing.
        if (WifiRepository.isConnected(ssid)) {
            return
        }
        activity?.let {
            WifiConnectDialog(
                it, getEntrance(),
                true, ssid
            ).setOnDismiss { _, _ -> }.show()
        }
    }

    private fun requestLocationPermission() {
        // The second argument is the list of granted permissions; any entry counts as a grant, and
        // a refresh runs only when the stored state changes from refused to granted.
        val callback = RequestCallback { _, grant, _ ->
            if (grant.isNotEmpty()) {
                if (!permissionGranted) {
                    permissionGranted = true
                    onPermissionRefresh(PermissionRefreshEvent())
                }
            } else permissionGranted = false

        }
        // Without a rationale to show (a first request or a permanent denial), the request adds
        // both the explanation and the settings dialogs; otherwise it asks plainly.
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION).not()) {
            //1.检测是否有 拒绝并不在询问
            PermissionX.init(this)
                .permissions(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                .onExplainRequestReason { scope, deniedList ->
                    permissionGranted = false
                    scope.showRequestReasonDialog(
                        deniedList,
                        getString(R.string.allow_permission_in_settings_manually),
                        getString(R.string.allow_go_to_settings),
                        getString(R.string.denied_go_to_settings)
                    )
                }.onForwardToSettings { scope, deniedList ->
                    // A permanent denial reaches this hook, not the one above.
                    permissionGranted = false
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        getString(R.string.allow_permission_in_settings_manually),
                        getString(R.string.allow_go_to_settings),
                        getString(R.string.denied_go_to_settings)
                    )
                }.request(callback)
        } else
            PermissionX.init(this)
                .permissions(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(callback)

    }

    // ── 返回键处理 ────────────────────────────────────────────────

    override fun onBackPressed(): Boolean {
        // The first press shows a toast and opens a two-second window; a second press inside it
        // finishes the activity. The press is always consumed.
        if (exitPending.not()) {
            ToastUtils.show(R.string.confirm_to_exit_tips)
            exitPending = true
            ToastUtils.postDelayed(2000L) { exitPending = false }
        } else {
            activity?.finish()
        }
        return true
    }

    // ── 悬浮红包 ────────────────────────────────────────────────

    private fun onEnvelopeEvent(e: CashInEvent) {
        if (!viewCreated) {
            return
        }

        // An id from 0 to 5 has a view, and the coin animation runs between iv_coin and that view
        // for the event's duration; any other id only redraws.
        val id = e.id()
        val view = envelopeViewOf(id)
        if (view != null) {
            // After the coin flight, refreshEnvelopes(false) skips envelopeAnimator.cancel() so the
            // finished delivery isn't reset.
            envelopeAnimator.deliver(iv_coin, view, e.duration(), { refreshEnvelopes(false) })
        } else {
            refreshEnvelopes()
        }
    }

    /**
     * Maps the first six entries of FloatEnvelopeManager.envelopes onto the six views; missing
     * entries, special ones and those with a value of 0 or less reset their view. For example,
     * with three entries, views 3 to 5 are reset. Special types 1 and 2 show the sign-in or
     * new-user icon instead.
     */
    private fun refreshEnvelopes(resetFirst: Boolean = true, animate: Boolean = false) {
        if (!viewCreated) {
            return
        }
        if (resetFirst) {
            // Skipped after a coin flight so the finished delivery is not cancelled.
            envelopeAnimator.cancel()
        }
        val list = FloatEnvelopeManager.envelopes
        val size = list.size
        var signIn = false
        var newUserEnvelope = false
        for (i in 0..5) {
            val e = envelopeViewOf(i)
            if (e != null) {
                val data = if (i < size) list[i] else null
                if (data == null) {
                    e.reset()
                } else {
                    when {
                        data.isSpecial -> {

                            e.reset()
                            when (data.envelopeType) {
                                1 -> {
                                    signIn = true
                                }
                                2 -> {
                                    newUserEnvelope = true

                                }
                            }

                        }
                        data.value <= 0 -> e.reset()
                        else -> {
                            val active = e.isActive()
                            e.setData(data.value, data.bounds, data.isReady)
                            // A show is reported when animate is set or when the view was inactive
                            // before setData, so views that stay active are not counted again.
                            if (animate || !active) {
                                RedPacketAnalytics.reportHbShow(2)
                            }
                        }
                    }
                }
            }
        }

        // The previous visibility is kept so that show events for the icons are reported only when
        // an icon appears or when animate is set.
        val signInWasVisible = iv_sign_in.visibility == View.VISIBLE
        val newUserWasVisible = iv_new_user_fe.visibility == View.VISIBLE
        iv_sign_in.visibility = if (signIn) View.VISIBLE else View.GONE
        iv_new_user_fe.visibility = if (newUserEnvelope) View.VISIBLE else View.GONE
        if (newUserEnvelope && (animate || newUserWasVisible.not())) {
            RedPacketAnalytics.reportHbShow(1)
        }
        if (signIn && (animate || signInWasVisible.not())) {
            profitViewModel.getCoinCount().let {
                // A coin count of -1 skips the sign-in report.
                if (it == -1) return@let
                SignInReporter.reportSignInShow(it.toString())
            }
        }

    }

    /**
     * Returns null for any index outside 0 to 5.
     */
    private fun envelopeViewOf(i: Int): FloatEnvelopeView? {
        return when (i) {
            0 -> rev_1
            1 -> rev_2
            2 -> rev_3
            3 -> rev_4
            4 -> rev_5
            5 -> rev_6
            else -> null
        }
    }

    private fun showRedPacketDialog() {
        // Needs network only, since no envelope is passed. If ad-eligible and the config does not
        // allow showing at the limit, a toast replaces the dialog; the open report (type 1) is
        // sent either way.
        if (!canConsumeEnvelope()) {
            return
        }
        val activity = activity ?: return
        val isAdEligible = FloatEnvelopeManager.isAdEligible(true)
        val wifiAdConfig =
            ConfigManager.instance.getConfigBean(1136) as WifiAdConfigBean
        if (isAdEligible && !wifiAdConfig.isShowWhenLimited()) {
            AdLoader.showClickLimitToast()
            Logger.w("Ad_SDK", "达到点击次数上限，不展示新人专享红包弹窗")
        } else {
            CommonRedPackageDialog(
                activity, getEntrance()
                , object : CommonRedPackageDialog.Callback {}
            ).show()
        }
        RedPacketAnalytics.reportHbOpen(1)
    }

    /**
     * Inactive views return silently before analytics. After the click report, a missing envelope,
     * no network, a running countdown or a non-consumable view each stop the click.
     */
    private fun onEnvelopeClick(view: View, i: Int) {
        val present = view is FloatEnvelopeView
        if (present && (view as FloatEnvelopeView).isActive().not()) {
            return
        }
        HomeAnalytics.reportHomeMidClick(3)
        val envelope = FloatEnvelopeManager.getEnvelopeAt(i) ?: return
        if (!canConsumeEnvelope(envelope)) {
            return
        }
        if (!present || !(view as FloatEnvelopeView).isConsumable()) {
            return
        }
        openEnvelope(envelope)
    }

    private fun openEnvelope(e: Envelope) {
        // Checked again because the pending-function path reaches this method without a click.
        if (!canConsumeEnvelope(e)) {
            return
        }

        val activity = activity ?: return
        val isAdEligible = FloatEnvelopeManager.isAdEligible()
        val wifiAdConfig =
            ConfigManager.instance.getConfigBean(1136) as WifiAdConfigBean
        if (isAdEligible && !wifiAdConfig.isShowWhenLimited()) {
            AdLoader.showClickLimitToast()
            Logger.w("Ad_SDK", "达到点击次数上限，不展示悬浮红包弹窗")
        } else {
            CommonRedPackageDialog(
                activity,
                getEntrance(), object : CommonRedPackageDialog.Callback {}, e
            ).show()
        }
        // The report type is 3 when ad-eligible and 2 otherwise, whether or not the dialog was
        // shown.
        var hbEntryType = 2
        if (isAdEligible) {
            hbEntryType = 3
        }
        RedPacketAnalytics.reportHbOpen(hbEntryType)
    }

    /**
     * Network is always required. A null envelope needs nothing more; an envelope that is not
     * ready shows its countdown in a toast and returns false.
     */
    private fun canConsumeEnvelope(e: Envelope? = null): Boolean {
        if (!wifiState.isNetworkAvailable()) {
            ToastUtils.show(R.string.info_please_enable_network_first)
            return false
        }
        if (e == null || e.isReady) {
            return true
        }

        ToastUtils.show(getString(R.string.info_consume_count_down, e.countdownString))
        return false
    }

    // ── 工具方法 ─────────────────────────────────────────────────

    private fun runWhenMainVisible(action: () -> Unit) {
        val activity = activity
        // Inside MainActivity the action is handed to runAfterSplash; elsewhere it runs
        // immediately.
        if (activity is MainActivity) {
            activity.runAfterSplash(action)
        } else {
            action()
        }
    }

    // ── Actions ──────────────────────────────────────────────────

    inner class WifiActions {

        fun goToWithdraw() {
            navigate(R.id.action_to_withdraw)
            HomeAnalytics.reportHomeTopClick(3)
        }

        fun goToFeedback() {
            navigate(R.id.action_wifi_to_feedback)
            pendingEntry = 5
            HomeAnalytics.reportHomeTopClick(1)
        }

        fun showRule() {
            activity?.let {
                RuleDialog(it, getEntrance()).setOnDismiss { _, _ -> }.show()
            }
            HomeAnalytics.reportHomeTopClick(2)
        }

        /**
         * Returns whether the speed-up screen was started; the click is reported in every case.
         */
        fun openSpeedUp(): Boolean {
            val opened: Boolean
            if (!WifiUtil.isWifiConnected()) {
                showConnectHint()
                opened = false
            } else {
                val activity = activity
                if (activity != null) {
                    // Set before leaving so onResume reports the return with code 8.
                    pendingEntry = 8
                    activity.startActivity(Intent(activity, WifiSpeedUpActivity::class.java))
                    opened = true
                } else {
                    opened = false
                }
            }
            HomeAnalytics.reportHomeFunctionClick(1)
            return opened
        }

        fun openSpeedTest() {
            if (!WifiUtil.isWifiConnected()) {
                showConnectHint()
            } else {
                activity?.let {
                    pendingEntry = 8
                    it.startActivity(Intent(it, WifiSpeedTestActivity::class.java))
                }
            }
            HomeAnalytics.reportHomeFunctionClick(3)
        }

        fun openSecurity() {
            if (!WifiUtil.isWifiConnected()) {
                showConnectHint()
            } else {
                activity?.let {
                    pendingEntry = 8
                    it.startActivity(Intent(it, WifiSecurityActivity::class.java))
                }
            }
            HomeAnalytics.reportHomeFunctionClick(4)
        }

        fun openDetail(info: ScanResult? = null) {
            if (!WifiUtil.isWifiConnected()) {
                showConnectHint()
            } else {
                // Without an argument, the current network's scan result is used; if there is
                // none, the method returns before the click report.
                val data = info ?: WifiUtil.getCurrentScanResult() ?: return
                activity?.let {
                    pendingEntry = 8
                    WifiDetailActivity.start(it, data)
                }
            }
            HomeAnalytics.reportHomeFunctionClick(2)
        }

        private fun showConnectHint() {
            ToastUtils.show(R.string.info_please_connect_wifi_first)
        }

        // Task actions
        fun openTaskAction() {
            // Opens the sign-in dialog for the task at (0, 1) when it exists; the click is
            // reported either way.
            TaskDataManager.getTask(0, 1)?.let { binding.vDailyTaskContainer.taskPageView.actionDelegate.showSignInDialog(it, 3) }
            HomeAnalytics.reportHomeMidClick(2)
        }

        fun showRedPacket() {
            showRedPacketDialog()
            HomeAnalytics.reportHomeMidClick(4)
        }

        fun openCurrentDetail() {
            openDetail()
        }
    }

    // ── 内部数据类 ────────────────────────────────────────────────

    private data class ShowMoreStateSetting(
        val listHeight: Int,
        val iconRotation: Float,
        val textId: Int,
    )
}
