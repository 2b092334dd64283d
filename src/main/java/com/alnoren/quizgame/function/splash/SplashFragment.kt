/*
 * Runs the app's launch screen: it either shows a user-notice panel asking for agreement, or
 * starts the splash flow. The splash flow plays an animation, ticks a progress bar, loads two
 * configs and a splash ad, and requests permissions. Separate callbacks set readiness flags and
 * then call tryLaunchMain, which reports launch metrics once and hands off to navigateToMain.
 * navigateToMain leaves for the main screen only after mainLaunched is set and no ad is showing.
 * An 8-second timeout drives a(null) so the flow continues without a channel callback, and the
 * LaunchTimer companion keeps timing, reason and first-run state shared by every instance in the
 * process.
 */
package com.alnoren.quizgame.function.splash

import android.Manifest
import android.animation.Animator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavArgument
import androidx.navigation.fragment.findNavController
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.buychannel.b_2
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.InterruptOpenAppReceiver
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.ScheduleTaskManager
import com.alnoren.quizgame.ad.ActivityAdController
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.analytics.LaunchingReporter
import com.alnoren.quizgame.application.ApplicationProxy
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.ad.AdDisplayManager
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdShowRequest
import com.alnoren.quizgame.common.ad.SplashAdType
import com.alnoren.quizgame.common.channel.BuyChannelManager
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.pref.PrefsHolder
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.common.utils.ScreenUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.ChannelConfigBean
import com.alnoren.quizgame.databinding.FragmentSplashBinding
import com.alnoren.quizgame.event.PermissionRefreshEvent
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.config.ExchangeRateHolder
import com.alnoren.quizgame.utils.ToastUtils
import com.alnoren.quizgame.utils.PolicyNavigator
import com.permissionx.guolindev.PermissionX
import com.xtwxgr.accomwifiwizard.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Splash screen fragment whose launch decision depends on the readiness flags below, all set by
 * asynchronous callbacks. Progress is also updated from an IO loop, through the synchronized
 * addProgress.
 */
class SplashFragment : BaseAppFragment(), b_2 {

    /**
     * Nulled in onDestroyView, so callbacks that can outlive the view reach it through binding?.
     */
    private var binding: FragmentSplashBinding? = null

    /**
     * Set once navigation has happened; it makes navigateToMain return early, makes onViewCreated
     * skip the flow if the view is recreated, and stops onStop from reporting an interrupt.
     */
    private var navigatedToMain = false
    /**
     * These five flags must all be true for tryLaunchMain to launch without a timeout.
     */
    private var buyChannelReady = false
    private var channelConfigReady = false
    private var campaignConfigReady = false
    private var animationEnded = false
    private var adSkipped = false
    /**
     * Lets tryLaunchMain launch early, but only when the app is in debug mode or privacy is
     * agreed.
     */
    private var timeoutFired = false
    /**
     * Set the first time tryLaunchMain's condition holds, so metrics are reported once;
     * navigateToMain(false) waits for it.
     */
    private var mainLaunched = false
    /**
     * While true, unforced navigation is held back until the ad closes or is skipped.
     */
    private var adShowing = false
    /**
     * Makes a() run its body once; onViewCreated also uses it to choose between waiting for the
     * channel and showing the notice.
     */
    private var buyChannelHandled = false
    /**
     * Records that this fragment registered with BuyChannelManager, so onDestroyView unregisters
     * only in that case.
     */
    private var waitingForBuyChannel = false
    private var tipsShowing = false
    private var tipsAccepted = false
    /**
     * Stops scheduleTimeout from posting the runnable twice; cancelTimeout clears it so the
     * timeout can be scheduled again.
     */
    private var timeoutScheduled = false

    private val timeoutMillis = 8000L
    /**
     * Starts at 10 to match progressTotal; values are posted from any thread and applied to the
     * bar by the observer.
     */
    private val progress = MutableLiveData(10)
    /**
     * Running sum of all deltas; it can pass 100, while the posted value is capped at 100.
     */
    private var progressTotal = 10
    /**
     * Once true, the IO tick loop stops and addProgress ignores further deltas.
     */
    private val progressDone = AtomicBoolean(false)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSplashBinding.inflate(inflater, container, false).apply {
            // The handler holds the fragment through FragmentReference, and each click method
            // returns if the fragment is gone.
            setHandler(SplashClickHandler(this@SplashFragment))
        }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A view recreated after navigation (for example when returning through the back stack)
        // must not restart the splash flow.
        if (navigatedToMain) {
            return
        }
        binding!!.animView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animationEnded = false
                // The background view is hidden as soon as the animation takes over the screen.
                binding!!.viewBg.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // The end of the animation is one of the readiness conditions, so launch is
                // re-checked here.
                animationEnded = true
                tryLaunchMain()
            }

            override fun onAnimationCancel(animation: Animator) {
                // Cancellation marks the animation done but does not call tryLaunchMain, so launch
                // waits for the next callback that does.
                animationEnded = true
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
        // Tied to viewLifecycleOwner, so values posted after the view is destroyed are not
        // applied.
        progress.observe(viewLifecycleOwner) {
            binding!!.progressBar.progress = it
        }
        val ctx = requireContext()
        val isAgreed = QuizAppState.isPrivacyAgreed()
        val isDebug = AppUtils.isDebugMode(ctx)
        val needsConsent = QuizAppState.isConsentRequired(ctx)
        // A debug build or a user who already agreed starts directly. If consent is required, the
        // notice is shown. Otherwise the fragment waits for a(), with the timeout as a fallback.
        if (isDebug || isAgreed) {
            startWithPermissions()
        } else if (needsConsent) {
            showUserNotice()
        } else {
            // False on a fresh instance; true only if a() already ran before this view was
            // created, in which case waiting again would never end, so the notice is shown.
            if (!buyChannelHandled) {
                BuyChannelManager.addListener(this)
                waitingForBuyChannel = true
                scheduleTimeout()
            } else {
                showUserNotice()
            }
        }
    }

    /**
     * Registers for the channel callback before starting, so a() can complete the buy-channel
     * step; permissions are requested before the animation and ad load begin.
     */
    private fun startWithPermissions() {
        BuyChannelManager.addListener(this)
        waitingForBuyChannel = true
        requirePermission()
        processStart()
    }

    private fun showUserNotice() {
        // Returns silently when there is no view. The notice fades from transparent to opaque over
        // 300 ms.
        val b = binding ?: return
        tipsShowing = true
        tipsAccepted = false
        b.flTips.visibility = View.VISIBLE
        b.flTips.alpha = 0f
        b.flTips.animate().alpha(1f).setDuration(300).start()
        setAgreementText(
            b.tvTipsDialogDesc,
            getString(R.string.user_notice_desc)
        )
    }

    /**
     * Both span strings are looked up by their first occurrence in content. Each gets a
     * ClickableSpan that opens the matching policy page and a ForegroundColorSpan over the same
     * range.
     */
    private fun setAgreementText(textView: TextView, content: String) {
        val spanBuilder = SpannableString(content)
        val color = ContextCompat.getColor(
            requireContext(),
            R.color.user_agreement_fg_color
        )
        val agreementClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PolicyNavigator().openUserAgreement(this@SplashFragment)
            }

            override fun updateDrawState(ds: TextPaint) {
                // The link colour is used for drawing and the underline is dropped, so the span
                // looks like coloured text rather than a default link.
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }
        val agreementKey = getString(R.string.user_agreement_span)
        val agreementIndex = content.indexOf(agreementKey)
        spanBuilder.setSpan(
            agreementClickSpan,
            agreementIndex,
            agreementIndex + agreementKey.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spanBuilder.setSpan(
            ForegroundColorSpan(color),
            agreementIndex,
            agreementIndex + agreementKey.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val policyClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PolicyNavigator().openPrivacyPolicy(this@SplashFragment)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }
        val privacyKey = getString(R.string.privacy_policy_span)
        val privacyIndex = content.indexOf(privacyKey)
        spanBuilder.setSpan(
            policyClickSpan,
            privacyIndex,
            privacyIndex + privacyKey.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spanBuilder.setSpan(
            ForegroundColorSpan(color),
            privacyIndex,
            privacyIndex + privacyKey.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spanBuilder
        // Without LinkMovementMethod the ClickableSpans receive no clicks; the transparent
        // highlight hides the tint shown on press.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    /**
     * Sets timeoutFired and then runs the channel step with a null channel. If a() already ran,
     * the call returns at its guard and only timeoutFired changes, which later tryLaunchMain calls
     * read.
     */
    private val timeoutRunnable = Runnable {
        timeoutFired = true
        a(null)
    }

    private fun scheduleTimeout() {
        if (timeoutScheduled) return
        ToastUtils.postDelayed(timeoutMillis, timeoutRunnable)
        timeoutScheduled = true
    }

    private fun cancelTimeout() {
        // Removing the callbacks before clearing the flag means a later scheduleTimeout posts a
        // fresh 8-second delay.
        ToastUtils.removeCallbacks(timeoutRunnable)
        timeoutScheduled = false
    }

    private fun processStart() {
        Logger.i("SplashFragment", "processStart")
        if (view == null) return
        // firstProcessStart lives in the companion, so this branch runs once per process rather
        // than once per fragment.
        if (firstProcessStart) {
            firstProcessStart = false
            binding?.progressBar?.visibility = View.VISIBLE
        }
        binding?.apply {
            // Starting the flow hides the notice panel and resets the tips flags it set.
            tipsShowing = false
            tipsAccepted = false
            flTips.visibility = View.GONE
            animView.playAnimation()
        }

        // elapsedSeconds and computeLaunchReason measure from this reset.
        LaunchTimer.resetLaunchTimer()

        val progressBar = binding?.progressBar
        // The tick loop runs only while the bar is visible. Starting at 10, ticks alone reach 100
        // after 91 ticks, about 9.1 s; other steps add 10, 20 and finally 100 to finish sooner.
        if (progressBar?.visibility == View.VISIBLE) {
            launch(Dispatchers.IO) {
                while (!progressDone.get()) {
                    addProgress(1)
                    SystemClock.sleep(100)
                    Logger.d("SplashFragment_ProgressBar", "progressRunnable running")
                }
            }
        }
        // When splash ads are off, the ad step counts as done and the method returns before any ad
        // load or timeout is scheduled.
        val config = QuizAppState.getConfig()
        // 是否跳过splash广告
        if (!config.isSplashAdEnabled()) {
            markAdSkipped()
            Logger.i("SplashFragment", "skip splash ad")
            return
        }
        // Each load event is consumed once through getContentIfNotHandled, and events for any
        // scene other than 1 are ignored.
        AdLoader.getRewardLiveData(1)
            .observe(viewLifecycleOwner) {
                val adLoadEvent = it.getContentIfNotHandled() ?: return@observe
                if (adLoadEvent.scene != 1) {
                    return@observe
                }
                when (adLoadEvent) {
                    is AdLoadEvent.AdLoadSuccess -> {
                        // The holder is fetched for the event's scene and passed on, and
                        // handleLoadedAd decides whether it is shown.
                        val holder = AdLoader.getAdInfo(adLoadEvent.scene)
                        handleLoadedAd(holder)
                        Logger.i("SplashFragment", "showAd AdLoadEvent.OnAdLoadSuccess")
                    }
                    is AdLoadEvent.AdLoadFail -> {
                        Logger.i("SplashFragment", "showAd AdLoadEvent.OnAdLoadFail")
                        // A failed load finishes the ad step and clears any container that
                        // loadSplashAd made visible.
                        markAdSkipped()

                        binding?.let {
                            if (it.splashContainer.visibility == View.VISIBLE) {
                                it.splashContainer.removeAllViews()
                                it.splashContainer.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        // loadSplashAd may use an already loaded holder right away; the timeout is scheduled after
        // it either way.
        loadSplashAd()
        scheduleTimeout()
    }

    /**
     * Synchronized because the IO loop and the main-screen callbacks both add deltas. Example:
     * with the total at 95, a delta of 10 gives 105, so 100 is posted and progressDone is set.
     */
    @Synchronized
    private fun addProgress(progressDelta: Int) {
        // A late tick of the loop must not overwrite the final 100.
        if (progressDone.get()) return
        // The running total, not the LiveData, whose posted values are applied later.
        val newProgress = progressTotal + progressDelta
        progressTotal = newProgress
        if (newProgress <= 100) {
            progress.postValue(newProgress)
        } else {
            progress.postValue(100)
            progressDone.set(true)
        }
    }

    /**
     * With ExchangeRateHolder.isConfigEnabled() false, both configs count as ready at once for 20
     * progress. Otherwise each config is either ready now (5 + 15) or becomes ready when its
     * LiveData delivers a success or cached result, which then calls tryLaunchMain.
     */
    private fun loadConfigs() {
        if (!ExchangeRateHolder.isConfigEnabled()) {
            if (isChannelConfigNeeded()) {
                // On this path the stored channel bean is applied directly, without waiting for an
                // update.
                val channelConfigBean =
                    ConfigManager.instance.getConfigBean(931) as ChannelConfigBean
                configChannel(channelConfigBean)
            }

            addProgress(20)
            campaignConfigReady = true
            channelConfigReady = true
            return
        }


        val adCampaignConfigNeedsUpdate =
            ConfigManager.instance.getConfigBean(1137, false).needsUpdate()
        // The ready-now path does not call tryLaunchMain itself; a() calls it after loadConfigs
        // returns.
        if (!adCampaignConfigNeedsUpdate) {
            Logger.d("SplashFragment", "AdCampaignConfigBean = true")
            campaignConfigReady = true
            addProgress(5)
        } else {
            ConfigManager.instance
                .getConfigLiveData(1137).observe(viewLifecycleOwner) {
                    // Only success or cached results count. Any other result leaves the flag false
                    // and the observer waiting.
                    if (it is ConfigResult.ConfigSuccess || it is ConfigResult.ConfigCached) {
                        Logger.d("SplashFragment", "AdCampaignConfigBean = true")
                        campaignConfigReady = true
                        addProgress(5)
                        tryLaunchMain()
                    }
                }
        }


        // When no channel config is needed, its step counts as done with the same 15 progress.
        if (isChannelConfigNeeded()) {
            val channelConfigNeedsUpdate =
                ConfigManager.instance.getConfigBean(931, false).needsUpdate()
            if (!channelConfigNeedsUpdate) {
                Logger.d("SplashFragment", "ChannelConfigBean = true")
                channelConfigReady = true
                addProgress(15)
            } else {
                ConfigManager.instance
                    .getConfigLiveData(931)
                    .observe(viewLifecycleOwner) {
                        if (it is ConfigResult.ConfigSuccess || it is ConfigResult.ConfigCached) {
                            Logger.d("SplashFragment", "ChannelConfigBean = true")
                            val channelConfig = it.data
                            // The config is applied only when its data is a ChannelConfigBean; the
                            // step counts as ready either way.
                            if (channelConfig is ChannelConfigBean) {
                                configChannel(channelConfig)
                            }
                            channelConfigReady = true
                            addProgress(15)
                            tryLaunchMain()
                        }
                    }
            }
        } else {
            Logger.d("SplashFragment", "ChannelConfigBean = true")
            channelConfigReady = true
            addProgress(15)
        }

    }

    /**
     * The channel config matters only outside debug mode and only when BuyChannelManager reports
     * no real channel.
     */
    private fun isChannelConfigNeeded(): Boolean {
        val context = QuizAppState.getContext()
        return !AppUtils.isDebugMode(context) && !BuyChannelManager.isRealChannel()

    }

    /**
     * Looks up the store config for the app's channel; when ads are not disabled for it, the
     * method only logs.
     */
    private fun configChannel(config: ChannelConfigBean) {
        Logger.i("SplashFragment", "configChannel")
        val channel = AppUtils.getAppChannel(QuizAppState.getContext())
        if (!config.getStoreConfig(channel).isAdDisabled()) {
            Logger.i("SplashFragment", "initExternalAd")
        }
    }

    /**
     * Sets the flag tryLaunchMain reads as "ad step finished", whether the ad was skipped, failed
     * or is still on screen.
     */
    private fun markAdSkipped() {
        adSkipped = true
        tryLaunchMain()
    }

    /**
     * A loaded holder of SplashAdType is shown immediately. A holder of another type triggers
     * getAdInfo, whose result is not used, and the method falls through. It then binds a
     * controller to the container and requests an ad, with an empty user id when user info is
     * missing.
     */
    private fun loadSplashAd() {
        Logger.i("SplashFragment", "load splash ad")
        val holder = AdLoader.peekAdInfo(1, false)
        if (holder != null) {
            if (holder.getAd() is SplashAdType) {
                handleLoadedAd(holder)
                Logger.i("SplashFragment", "showAd loadSplashAd")
                return
            } else {
                AdLoader.getAdInfo(1, false)
            }
        }
        binding?.let {
            it.splashContainer.visibility = View.VISIBLE
            val controller = ActivityAdController(
                requireActivity(),
                1,
                getUserViewModel().userInfo.value?.serverUserId ?: ""
            )
            controller.bindContainer(
                it.splashContainer
            )
            AdLoader.showAd(controller)
        }
    }

    /**
     * A null holder or ad ends the ad step. A splash-type ad is shown and adShowing is set before
     * markAdSkipped, so tryLaunchMain sets mainLaunched but navigateToMain waits for the ad to
     * close.
     */
    private fun handleLoadedAd(holder: AdHolder?) {
        val ad = holder?.getAd()
        if (ad == null) {
            markAdSkipped()
            return
        }
        // Only a splash-type ad is displayed; any other type counts as done without being shown.
        if (ad.getAdType() == AdSdkApi.TYPE_SPLASH) {
            Logger.i("SplashFragment", "mAdIsShow = true")
            showSplashAd(holder!!)
            adShowing = true
        }

        markAdSkipped()
    }

    private fun showSplashAd(adHolder: AdHolder) {
        // The listener reports the ad impression and sends a close into the same path as the skip
        // button.
        adHolder.setListener(object : AdHolder.AdListenerAdapter() {
            override fun onAdShow() {
                LaunchingReporter.reportLaunchingAdShow("1")
            }

            override fun onAdClosed() {
                onSplashAdClosed()
            }
        })
        binding?.let { binding ->
            val desireHeight = adHolder.getDesiredHeight()
            val screenHeight = ScreenUtils.getScreenHeight()
            Logger.i(
                "SplashFragment",
                "splashAdHeight = $desireHeight,$screenHeight,${binding.splashContainer.height}"
            )
            binding.splashContainer.visibility = View.VISIBLE
            // The ad is shown without a close button and stays clickable; getAd() was already
            // checked as non-null in handleLoadedAd.
            AdDisplayManager.show(AdShowRequest(requireActivity(), adHolder.getAd()!!, binding.splashContainer).apply {
                setShowClose(false)
                setClickable(true)
            })
        }
    }

    /**
     * Clearing adShowing removes the block in navigateToMain; navigation still needs mainLaunched.
     */
    private fun onSplashAdClosed() {
        adShowing = false
        Logger.d("SplashFragment", "splash ad close")
        binding?.let {
            it.splashContainer.removeAllViews()
            it.tvSkip.visibility = View.GONE
        }
        navigateToMain(false)
    }

    override fun onResume() {
        super.onResume()
        if (navigatedToMain) {
            navigateToMain(true)
        }
    }

    private fun tryLaunchMain() {
        // An early launch needs the timeout to have fired and either debug mode or a recorded
        // agreement.
        val launchEarly = timeoutFired
                && (AppUtils.isDebugMode(requireContext()) || QuizAppState.isPrivacyAgreed())
        val allReady = (buyChannelReady
                && adSkipped
                && channelConfigReady
                && campaignConfigReady
                && animationEnded)
        // Metrics are reported only when the host is MainActivity, but mainLaunched is set in
        // either case. The first report in a process is marked "1" and later ones "2".
        if ((launchEarly || allReady) && !mainLaunched) {
            val activity = requireActivity()
            if (activity is MainActivity) {
                val duration = LaunchTimer.elapsedSeconds()
                // Kept in the companion, so getLaunchReasonOrDefault can read it after this
                // fragment is gone.
                launchReason = computeLaunchReason()
                val isFirstUpload =
                    if (LaunchingReporter.isFirstUploadSplashLaunch()) {
                        LaunchingReporter.setFirstUploadSplashLaunch(false)
                        "1"
                    } else {
                        "2"
                    }
                LaunchingReporter.reportLaunchingShow(
                    duration.toString(),
                    activity.enterType.toString(),
                    launchReason,
                    isFirstUpload
                )
                Logger.i(
                    "SplashFragment",
                    "launching_show enter = " + activity.enterType + ", duration = " + duration + ", reason = " + launchReason
                )
            }
            mainLaunched = true
        }
        // Called even when nothing changed; navigateToMain returns unless mainLaunched is set and
        // no ad is showing.
        navigateToMain(false)
    }

    /**
     * Below 8 rounded seconds the reason is empty. Otherwise it names the first unmet step:
     * channel "1", ad "2", channel config "3", else "0". Example: at 9 s with the channel ready
     * but the ad still pending, the result is "2". Campaign config and animation are not checked.
     */
    private fun computeLaunchReason(): String {
        return if (LaunchTimer.elapsedSeconds() < 8) {
            ""
        } else if (!buyChannelReady) {
            "1"
        } else if (!adSkipped) {
            "2"
        } else if (!channelConfigReady) {
            "3"
        } else "0"
    }

    private fun navigateToMain(force: Boolean) {
        if (navigatedToMain) return
        if (!force && (adShowing || !mainLaunched)) return
        // The timeout is cancelled and progress forced to 100, then progressDone is set directly
        // in case addProgress had already stopped accepting deltas.
        cancelTimeout()
        addProgress(100)
        progressDone.set(true)
        binding?.let {
            it.splashContainer.removeAllViews()
            it.tvSkip.visibility = View.GONE
        }
        // The receiver is registered only when splash ads are disabled.
        if (!QuizAppState.getConfig().isSplashAdEnabled()) {
            activity?.let { InterruptOpenAppReceiver.register(it) }
        }
        Logger.d("SplashFragment", "navigateToMain")
        // Set before navigating, so any later call, including one from an ad close or back press,
        // returns at the top.
        navigatedToMain = true

        AppViewModelProvider.getProvider().get(UserViewModel::class.java).apply {
            // User info is refreshed only if none has loaded yet.
            if (userInfo.value == null) {
                refresh(true, null)
            }
        }
        val graph = findNavController().graph
        // If the navigation graph declares this argument, its default value is forwarded to the
        // main destination; the value must be a String.
        val argument: NavArgument? = graph.arguments["key_to_function"]
        var bundle: Bundle? = null
        if (argument != null) {
            bundle = Bundle()
            bundle.putString("key_to_function", argument.defaultValue as String)
        }
        navigate(
            R.id.action_splash_to_main,
            bundle
        )
    }

    private fun requirePermission() {
        Logger.i("SplashFragment", "requirePermission")
        // For this one channel, requests are skipped for two days (172,800,000 ms) after a denial;
        // a stored 0 means no denial has been recorded.
        val isYYBChannel = AppUtils.getAppChannel(context) == "yingyongbao"
        if (isYYBChannel) {
            val refuseTime = getDeniedPermissionTime()
            if (refuseTime != 0L) {
                if (System.currentTimeMillis() - refuseTime < 2 * 24 * 60 * 60 * 1000L) {
                    // 不满足两天，不去申请权限
                    return
                }
            }
        }
        // No request is made in debug mode or below API 23. This channel asks only for location,
        // while others also ask for phone state and storage.
        if (!AppUtils.isDebugMode(requireContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = if (isYYBChannel) {
                arrayListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            } else {
                arrayListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
            PermissionX.init(this@SplashFragment)
                .permissions(permissions)
                .request { allGranted, _, _ ->
                    EventBus.getDefault().post(PermissionRefreshEvent())
                    if (isYYBChannel && !allGranted) {
                        saveDeniedPermissionTime(System.currentTimeMillis())
                    }
                }
        }
    }

    private fun getDeniedPermissionTime() : Long {
        // Returns 0 when no denial has been stored.
        return PrefsHolder.instance
            .get("key_last_denied_permission_time", 0L)
    }

    private fun saveDeniedPermissionTime(time : Long) {
        PrefsHolder.instance
            .put("key_last_denied_permission_time", time)
            .save()
    }

    override fun onStop() {
        super.onStop()
        // Leaving before navigation counts as an interrupted launch, but it is reported only for
        // users who agreed.
        if (!navigatedToMain) {
            if (QuizAppState.isPrivacyAgreed()) {
                val timeForCurrentLaunch = LaunchTimer.elapsedSeconds()
                val reason = computeLaunchReason()
                LaunchingReporter.reportLaunchingInterrupt(
                    timeForCurrentLaunch.toString(),
                    reason
                )
                Logger.i("SplashFragment", "启动中退出 duration = $timeForCurrentLaunch, reason = $reason")
            }
        }
    }

    /**
     * Returns true in every case. While an ad is showing, back closes it the same way the skip
     * button does.
     */
    override fun onBackPressed(): Boolean {
        if (adShowing) {
            onSplashAdClosed()
        }
        return true
    }

    override fun onDestroyView() {
        // Stops the tick loop and pending timeout before the binding is cleared, so neither
        // touches a dead view.
        progressDone.set(true)
        cancelTimeout()
        // Unregisters only if startWithPermissions or onViewCreated registered this fragment.
        if (waitingForBuyChannel) {
            BuyChannelManager.removeListener(this)
        }
        binding = null
        super.onDestroyView()
    }

    /**
     * Holds launch timing, the last launch reason and the first-start flag, shared by every
     * SplashFragment in the process.
     */
    companion object LaunchTimer {
        private var lastResetNanos: Long = 0
        private var firstProcessStart = true
        private var launchReason = ""

        fun resetLaunchTimer() {
            lastResetNanos = System.nanoTime()
            launchReason = ""
        }

        /**
         * Seconds since the last reset, rounded to the nearest whole second.
         */
        fun elapsedSeconds(): Int {
            // Example: 2.6e9 ns elapsed gives 2.6 + 0.5 = 3.1, truncated to 3.
            return ((System.nanoTime() - lastResetNanos) / 1e9f + 0.5f).toInt()
        }


        /**
         *  get launch reason
         *  return "0" if it's empty.
         */
        fun getLaunchReasonOrDefault(): String {
            return if (launchReason.isEmpty()) {
                "0"
            } else {
                launchReason
            }
        }
    }

    class SplashClickHandler(fragment: SplashFragment) :
        BaseFragment.FragmentReference<SplashFragment>(fragment) {
        fun onAgreeClick() {
            // Agreement is stored before the fragment check, so it is kept even if the fragment is
            // already gone.
            QuizAppState.setPrivacyAgreed(true)
            val fragment = getFragment() ?: return
            fragment.binding?.let { binding ->
                binding.flTips.visibility = View.GONE
                // Making the bar visible here means processStart, reached through
                // startWithPermissions, starts the progress tick loop.
                binding.progressBar.visibility = View.VISIBLE
            }
            // The app is initialized on agreement only when consent is required.
            if (QuizAppState.isConsentRequired(fragment.requireContext())) {
                if (QuizAppState.getApplication() is ApplicationProxy) {
                    (QuizAppState.getApplication() as ApplicationProxy).initQuizApp()
                }
            }
            fragment.startWithPermissions()
        }

        /**
         * While the title still reads the user-notice string, the first refusal turns the panel
         * into a second tips prompt with an exit button. A refusal after that finishes the
         * activity.
         */
        fun onDisagreeClick() {
            val fragment = getFragment() ?: return
            fragment.binding?.let { binding ->
                if (binding.tvTipsDialogTitle.text.toString() == fragment.getString(R.string.user_notice)) {
                    fragment.tipsShowing = true
                    fragment.tipsAccepted = true
                    binding.tvTipsDialogTitle.text = fragment.getString(R.string.tips)
                    binding.tvTipsDialogDesc.text = fragment.getString(R.string.splash_tips_desc)
                    binding.tvTipsCancel.text = fragment.getString(R.string.exit_app)
                    fragment.setAgreementText(
                        binding.tvTipsDialogDesc,
                        fragment.getString(R.string.splash_tips_desc)
                    )
                    return
                }
            }
            fragment.activity?.finish()
        }

        fun onSkipClick() {
            val fragment = getFragment() ?: return
            // Skipping uses the same path as an ad closing by itself.
            fragment.onSplashAdClosed()
        }
    }


    /**
     * Runs its body once, whether reached from the timeout or otherwise. It adds 10 progress,
     * loads configs, optionally schedules a task, and then decides when the buy-channel step
     * counts as ready.
     */
    override fun a(channel: String?) {
        if (buyChannelHandled) return
        buyChannelHandled = true
        Logger.d("SplashFragment", "onBuyChannelUpdate")
        addProgress(10)
        loadConfigs()
        if (ExchangeRateHolder.isScheduleEnabled()) {
            ScheduleTaskManager.instance.schedule(3)
        }
        val ctx = requireContext()
        if (AppUtils.isDebugMode(ctx)) {
            // Debug builds treat the channel step as ready without checking the channel.
            buyChannelReady = true
        } else {
            val usingRealChannel = BuyChannelManager.isRealChannel()
            when {
                // The wait-for-channel branch of onViewCreated does not start the splash flow, so
                // a real channel starts it here; a user who agreed has it running already.
                usingRealChannel -> {
                    if (!QuizAppState.isPrivacyAgreed()) {
                        requirePermission()
                        processStart()
                    }
                    buyChannelReady = true
                }
                // With consent required or agreement given, the flow is already running or
                // awaiting the notice, so only the flag is set.
                QuizAppState.isConsentRequired(ctx) || QuizAppState.isPrivacyAgreed() -> {
                    buyChannelReady = true
                }
                else -> {
                    // Neither a real channel nor agreement: the timeout is dropped and the notice
                    // shown. Returning skips tryLaunchMain until onAgreeClick restarts the flow
                    // through startWithPermissions.
                    cancelTimeout()
                    showUserNotice()
                    buyChannelReady = true
                    return
                }
            }
        }
        // Re-checks launch now that the channel step and any configs that were ready at once have
        // set their flags.
        tryLaunchMain()
    }
}
