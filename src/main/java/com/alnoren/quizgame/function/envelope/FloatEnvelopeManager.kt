/*
 * Runs a floating coin-envelope feature. A main-thread timer fills a fixed row of six envelopes
 * one coin step at a time, and the user opens full ones, which credits coins locally and then on
 * the server. Control flows from start or startNow to startWorker, which watches the user state;
 * each success runs updateWorkState, which on the first enabled pass calls initialize and posts
 * pollCoins, and pollCoins reschedules itself by network type. Availability flags, taken from the
 * task status and the new-user claim count, set each envelope's state, and every change reaches
 * registered listeners through dispatch on the main thread. Claim counts, the fill flag and the
 * coins of full envelopes persist in preferences through EnvelopeStorage.
 */
package com.alnoren.quizgame.function.envelope

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.common.pref.PrefsHolder
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.function.task.TaskDataManager
import com.alnoren.quizgame.function.coin.CoinOptViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.NetRequester
import com.alnoren.quizgame.net.bean.CommonActivityRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean.BonusDTO
import com.alnoren.quizgame.utils.WifiUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 功能简述: 悬浮红包系统, 业务管理
 */
object FloatEnvelopeManager {

    private const val TAG = "FloatEnvelope"

    /**
     * Resolved on first use, so the provider is queried only when the manager first touches the
     * user model; it is shared by start-up, the initialization fill check and cash-in reversals.
     */
    private val userViewModelDelegate by lazy {
        AppViewModelProvider.getProvider().get(UserViewModel::class.java)
    }
    private val coinOptViewModelDelegate by lazy {
        AppViewModelProvider.getProvider().get(CoinOptViewModel::class.java)
    }

    /**
     * Three latches, checked in order: started blocks repeated start calls, working blocks a
     * second user-state observer, and realWorking, the one isWorking reads, is true only while the
     * feature is enabled and polling.
     */
    private val started = AtomicBoolean(false)
    private val working = AtomicBoolean(false)
    private val realWorking = AtomicBoolean(false)
    /**
     * Main-looper handler, so the start and poll runnables, and with them growth and saving, run
     * on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 是否允许普通红包, 由任务状态是否完成决定
    private val normalAvailable = MutableLiveData(false)

    // 是否允许新人红包, 由新人红包金币数量是否大于 0 决定
    private val newUserAvailable = MutableLiveData(false)

    // 根据同步到的配置确定列表上限、广告领取起始数量、普通领取起始数量、新人奖励上线、
    // 普通领取时间间隔、 新人领取次数上限、 增长速度配置信息
    private val config = EnvelopeConfig()

    // 当前用于累积金币的红包索引, -1 表示没有
    private var currentIndex = -1

    // 回调列表, 方便外部监听以执行更新动画
    private val listeners = arrayListOf<EnvelopeListener>()

    // 每次增长的金币数
    val stepCoin
        get() = config.step

    // 移动网络下领取金币时间间隔
    val mobileInterval
        get() = config.mobileInterval

    // WiFi 网络下领取金币时间间隔
    val wifiInterval
        get() = config.wifiInterval

    // 单个红包金币上限
    val maxCoinPerPackage
        get() = config.normalMax

    // 全部红包
    val envelopes: List<Envelope>
        get() = config.envelopes

    // 新人红包金币数量
    val newUserBonus
        get() = when {
            // A manager that is not working reports no bonus. Otherwise the full amount is offered
            // only while nothing has been claimed: amount 3000 with 0 claims gives 3000, and with
            // 1 claim gives 0.
            !isWorking() -> 0
            config.newUserClaimed <= 0 -> config.newUserAmount
            else -> 0
        }

    // 当前可领取红包数量
    val availableCount
        get() = when {
            // Non-strict countOpenable counts envelopes that are full and still unopened.
            !isWorking() -> 0
            else -> countOpenable(false)
        }

    // 最后可领取的红包
    val lastAvailable
        get() = when {
            // Picks the highest index whose isAvailable is true.
            !isWorking() -> null
            else -> envelopes.lastOrNull { it.isAvailable }
        }

    /**
     * 启动功能, 可延时启动
     */
    fun start(delayMillis: Long) {
        // Negative delays are clamped to 0 and start at once.
        val safetyDelay = delayMillis.coerceAtLeast(0)

        // Only the first call schedules anything; later calls are ignored even if their delay
        // differs.
        if (started.compareAndSet(false, true)) {
            if (safetyDelay == 0L) {
                startWorker()
            } else {
                Logger.i(TAG, "管理器: 准备启动, 延时${safetyDelay / 1000}秒")
                // startNow removes startRunnable if it runs before the delay ends.
                handler.postDelayed(startRunnable, safetyDelay)
            }
        }
    }

    /**
     * 立即启动, 取消等待中的延时启动
     */
    fun startNow() {
        // Once the worker runs there is nothing to cancel or start.
        if (working.get()) return
        if (started.get()) {
            Logger.i(TAG, "管理器: 移除启动等待, 马上执行启动")
            // Removing the pending runnable keeps the delayed post from reaching startWorker
            // again, though the working latch would also reject it.
            handler.removeCallbacks(startRunnable)
        }
        startWorker()
    }

    /**
     * 添加事件回调, 不重复添加
     */
    fun addListener(listener: EnvelopeListener) {
        // The equality check keeps a listener from receiving each event twice.
        if (!listeners.contains(listener)) {
            Logger.i(TAG, "添加回调 $listener")
            listeners.add(listener)
        }
    }

    fun removeListener(listener: EnvelopeListener) {
        Logger.i(TAG, "移除回调 $listener")
        listeners.remove(listener)
    }

    /**
     * 根据索引获取红包
     * @return null/envelope
     */
    fun getEnvelopeAt(index: Int) = when {
        // Out-of-range indexes give null rather than throwing.
        !isWorking() -> null
        else -> envelopes.getOrNull(index)
    }

    /**
     * 判断是否广告是否符合广告领取条件
     */
    fun isAdEligible(force: Boolean = false, extra: Int = 0): Boolean {
        // Ads need the remote config's status to be 0. Then force skips the count check; otherwise
        // claimed plus extra must reach adThreshold, e.g. 10 claimed plus extra 2 against a
        // threshold of 12 passes.
        val adConfig = ConfigManager.instance.getConfigBean(1136) as WifiAdConfigBean
        val adsClaimable = adConfig.status == 0
        if (!adsClaimable) return false
        return force || config.normalClaimed + extra >= config.adThreshold
    }

    /**
     * 领取新人红包, 用作金币到账
     */
    fun openNewUserEnvelope(): Boolean {
        if (!isWorking()) return false
        // Read before the claim count rises, because newUserBonus drops to 0 afterward.
        val amount = newUserBonus
        if (amount > 0) {
            cashIn(amount, true)
            // Stored through EnvelopeStorage.newCount, so the increase is persisted and cannot
            // later be lowered.
            config.newUserClaimed++
            newUserAvailable.postValue(false)
            Logger.i(TAG, "新人红包领取, 推送金币领取事件")
            Logger.i(TAG, "新人红包金额: $amount 已领次数: ${config.newUserClaimed})")
            dispatch(EnvelopeOpenedEvent())
            return true
        }
        return false
    }

    /**
     * 领取红包, 用作金币到账
     */
    fun openEnvelope(envelope: Envelope): Boolean {
        if (!isWorking()) {
            return false
        }
        // All three checks must pass: the envelope is not yet opened, it is full, and indexOf
        // finds it among this manager's own envelopes.
        if (!envelope.isOpened && envelope.isAvailable && envelopes.indexOf(envelope) >= 0) {
            // The amount is taken before open() is called, and that is the value credited.
            val amount = envelope.amount
            envelope.open()
            cashIn(amount, false)
            // Goes to the persisted consumeCount, which isAdEligible compares against the ad
            // threshold.
            config.normalClaimed++
            EnvelopeStorage.saveCoins()
            Logger.i(TAG, "普通红包领取, 推送金币领取事件")
            Logger.i(TAG, "普通红包金额: $amount 已领次数: ${config.normalClaimed})")
            dispatch(EnvelopeOpenedEvent())
            return true
        }
        return false
    }

    // 初始化
    private fun initialize() {
        Logger.i(TAG, "执行初始化")
        // Config updates that arrive at any later time rewrite EnvelopeConfig through applyConfig;
        // the observers added here are never removed.
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java).bonusConfig.observeForever {
            applyConfig(it)
        }
        // A change to either flag reassigns envelope states and sends a SyncEvent.
        normalAvailable.observeForever {
            notifyStatesChanged()
        }
        newUserAvailable.observeForever {
            notifyStatesChanged()
        }
        // Seeds both flags before the envelopes are filled.
        syncAvailability()

        // First-run fill: if the fill flag is on and the user's total coin balance is exactly 0,
        // every envelope grows straight to the per-envelope cap, the flag is switched off and the
        // result is saved, and the stored coins are skipped. A missing balance falls through to
        // loading.
        if (EnvelopeStorage.fillEnabled) {
            val coinInfoData = userViewModelDelegate.userInfo.value?.coinInfoData?.value
            if (coinInfoData != null && coinInfoData.totalCoin == 0) {
                Logger.i(TAG, "初始化事件: 填充满屏红包")
                val value = maxCoinPerPackage
                envelopes.forEach { it.grow(value, value) }
                EnvelopeStorage.fillEnabled = false
                EnvelopeStorage.saveCoins()
                return
            }
        }

        Logger.i(TAG, "初始化事件: 填充本地保存的未领取红包")
        // Restores only the coins of envelopes that were full at the last save.
        EnvelopeStorage.loadCoins()
    }

    // 运行任务
    private fun startWorker() {
        if (working.compareAndSet(false, true)) {
            Logger.i(TAG, "管理器: 开始工作")
            // Each successful user-state result re-checks enablement, so the feature can switch on
            // or off whenever the user state refreshes; other results are only logged.
            userViewModelDelegate.userState.observeForever { res ->
                val state = res.data ?: res.error
                if (state is ConfigResult.ConfigSuccess) updateWorkState() else {
                    Logger.w(TAG, "管理器: 用户初始化状态: $state")
                }
            }
        } else {
            Logger.w(TAG, "管理器: 已经在工作中")
        }
    }

    private fun updateWorkState() {
        // Disabling stops only future polls; envelope contents and listeners stay as they are.
        if (!isEnabled()) {
            Logger.w(TAG, "管理器: 失效, 商店包禁用悬浮红包系统")
            if (realWorking.compareAndSet(true, false)) {
                Logger.w(TAG, "管理器: 停止实际工作任务")
                handler.removeCallbacks(pollRunnable)
            }
        } else {
            if (realWorking.compareAndSet(false, true)) {
                Logger.i(TAG, "管理器: 生效, 开始实际工作任务")
                // initialize runs on every false-to-true change of realWorking, before the first
                // poll is posted.
                initialize()
                handler.post(pollRunnable)
            } else {
                Logger.w(TAG, "管理器: 生效中")
            }
        }
    }

    // 根据普通红包和新人红包是否可用更新各红包状态并通知
    private fun notifyStatesChanged() {
        // A null value counts as false.
        val normal = normalAvailable.value == true
        val newUser = newUserAvailable.value == true

        val normalIndex: Int
        val newUserIndex: Int

        // Normal takes slot 0. The new-user envelope takes slot 1 when both flags are on, or slot
        // 0 when it is alone; e.g. normal off and new-user on gives states 2, -1, -1, -1, -1, -1.
        when {
            normal && newUser -> {
                newUserIndex = 1
                normalIndex = 0
            }
            normal && !newUser -> {
                newUserIndex = -1
                normalIndex = 0
            }
            !normal && newUser -> {
                newUserIndex = 0
                normalIndex = -1
            }
            else -> {
                newUserIndex = -1
                normalIndex = -1
            }
        }

        // Indexes run from 0 to 5, so a -1 slot never matches and those envelopes get state -1.
        envelopes.forEachIndexed { index, envelope ->
            envelope.setState(
                when (index) {
                    normalIndex -> 1
                    newUserIndex -> 2
                    else -> -1
                }
            )
        }
        dispatch(SyncEvent())
    }

    // 根据当前网络,定时更新一轮金币
    private fun pollCoins() {
        // Returning here without reposting is what ends the poll loop once realWorking is false.
        if (!isWorking()) return
        syncAvailability()
        // The interval becomes the next poll period and is also passed in the CashInEvent for
        // animation timing.
        if (WifiUtil.isWifi) {
            val value = wifiInterval
            updateCoinGrowth(value)
            handler.postDelayed(pollRunnable, value)
        } else if (WifiUtil.isMobile) {
            val value = mobileInterval
            updateCoinGrowth(value)
            handler.postDelayed(pollRunnable, value)
        } else {
            // With neither Wi-Fi nor mobile data, no coin grows and the check repeats every 2
            // seconds.
            handler.postDelayed(pollRunnable, 2000)
        }
    }

    // 更新红包金币数量
    private fun updateCoinGrowth(delayMillis: Long) {
        // The cursor moves first, so growth goes to an unopened, unfilled envelope, or nowhere.
        advanceCursor()
        if (currentIndex == -1) return
        val envelope = envelopes[currentIndex]

        // If grow reports false, nothing is saved or dispatched.
        if (!envelope.grow(stepCoin, maxCoinPerPackage)) return
        // The strict count is the number of envelopes that are opened or full. It equals listLimit
        // when the row is used up, e.g. listLimit 4 with 1 opened and 3 full.
        val filledCount = countOpenable(true)
        val coinFull = filledCount == config.listLimit

        // Saving happens only once the envelope is full, because partial coins are not stored.
        if (envelope.isAvailable) {
            EnvelopeStorage.saveCoins()
        }
        Logger.i(TAG, "金币增长, 推送金币增长事件")
        dispatch(CashInEvent(currentIndex, 1, delayMillis))

        // 当前红包未满时重置标记, 红包已满且列表已满时只回调一次
        if (!envelope.isAvailable) {
            canNotifyCoinFull = true
        } else if (canNotifyCoinFull && coinFull) {
            canNotifyCoinFull = false
            Logger.i(TAG, "金币已满, 推送金币已满事件")
            dispatch(CoinFilledEvent())
        }
    }

    private fun syncAvailability() {
        // If this task lookup returns null or the task has no status data, the normal flag is left
        // unchanged and firstRun stays set.
        val taskNormal = TaskDataManager.getTask(0, 1)

        taskNormal?.statusData?.apply {
            // The first call that finds a status attaches a permanent observer, so later status
            // changes update the flag without polling; later calls just re-read the current value.
            if (firstRun) {
                firstRun = false
                observeForever {
                    // Normal envelopes are allowed for a null status or any status other than 3.
                    val state = it == null || it != 3
                    if (normalAvailable.value != state) {
                        // postValue applies the change later on the main thread, where the
                        // observer from initialize reacts to it.
                        normalAvailable.postValue(state)
                    }
                }
            } else {
                val state = value == null || value != 3
                if (normalAvailable.value != state) {
                    normalAvailable.postValue(state)
                }
            }
        }

        // The new-user flag follows newUserBonus, which is 0 once claimed or while the manager is
        // not working.
        val has = newUserBonus > 0
        if (newUserAvailable.value != has) {
            newUserAvailable.postValue(has)
        }
    }

    // 推进 currentIndex, 指向下一个需要累积金币的红包
    private fun advanceCursor() {
        // -1 means there is no target. A new target is searched for only while the strict count is
        // below listLimit, so growth stops once opened and full envelopes together reach the
        // limit.
        if (currentIndex == -1) {
            // 列表未满时寻找第一个未领取且未满的红包
            if (countOpenable(true) < config.listLimit) {
                var index = -1
                for ((i, envelope) in envelopes.withIndex()) {
                    if (!envelope.isOpened && !envelope.isAvailable) {
                        index = i
                        break
                    }
                }
                // If every envelope is opened or full, the index stays -1.
                setCurrentIndex(index)
            }
        } else if (envelopes[currentIndex].isOpened) {
            // 当前红包已经领取则重新执行增长事务
            setCurrentIndex(-1)
            // The recursion goes at most one level deep, because with currentIndex reset to -1 the
            // first branch runs and never recurses.
            advanceCursor()
        } else if (envelopes[currentIndex].isAvailable) {
            // 当前红包已经金币满则重新执行增长事务
            setCurrentIndex(-1)
            advanceCursor()
        }
    }

    private fun setCurrentIndex(index: Int) {
        // Any value below -1 becomes -1, so -1 is the only marker for no target.
        currentIndex = index.coerceAtLeast(-1)
    }

    // 从网络返回数据解析配置信息
    private fun applyConfig(bonus: BonusDTO) {
        Logger.i(TAG, "配置数据更新")
        bonus.floatRedPackageConfig?.run {
            // The listLimit setter clamps the value, e.g. 3 becomes 4 and 8 becomes 6.
            config.listLimit = maxPackageCount
            config.normalMax = maxCoinPerPackage
            config.adThreshold = acquireCount
            // Because the consumeCount setter only moves upward, a server count lower than the
            // local one is ignored.
            config.normalClaimed = userGetTimes
        }
        bonus.coinAccumulateConfig?.run {
            // Velocities are multiplied into milliseconds, e.g. 2.5 becomes 2500.
            config.mobileInterval = (mobileDataVelocity * 1000).toLong()
            config.wifiInterval = (wifiVelocity * 1000).toLong()
        }
        bonus.newUserExclusiveConfig?.run {
            config.newUserAmount = realBonusCoin
            config.newUserClaimed = userGetTimes
        }
        // Only logs the resulting values next to the raw server claim counts.
        config.updateConfig(bonus)
    }

    private fun dispatch(event: EnvelopeEvent) {
        // With no listeners, events are dropped, not queued.
        if (listeners.isEmpty()) {
            return
        }
        if (!isMainThread()) {
            Logger.i(TAG, "当前在非主线程中推送事件, 需要切换到主线程执行")
            // Re-enters dispatch on the main dispatcher, where the thread check passes.
            GlobalScope.launch(Dispatchers.Main) { dispatch(event) }
            return
        }
        // Listeners are called from last added to first, with the start index fixed before the
        // loop.
        val index = listeners.size - 1
        when (event) {
            is CashInEvent -> {
                for (i in index downTo 0) {
                    listeners[i].onCashIn(event)
                }
            }
            is CoinFilledEvent -> {
                for (i in index downTo 0) {
                    listeners[i].onCoinFilled(event)
                }
            }
            is EnvelopeOpenedEvent -> {
                for (i in index downTo 0) {
                    listeners[i].onEnvelopeOpened(event)
                }
            }
            is SyncEvent -> {
                for (i in index downTo 0) {
                    listeners[i].onSync(event)
                }
            }
        }
    }

    /**
     * The local balance is updated at once. The server coin grant in realCashIn follows only if
     * the activity report returns errorCode 0; else the local credit is taken back. Type 4 is used
     * for new-user envelopes and 15 for normal ones.
     */
    private fun cashIn(amount: Int, newUser: Boolean) {
        userViewModelDelegate.cashIn(amount)
        // The report runs in a GlobalScope coroutine on the default dispatcher; onFinish does
        // nothing, so each outcome is settled in the other three callbacks.
        GlobalScope.launch {
            val type = if (newUser) 4 else 15
            val request = CommonActivityRequestBean()
            request.activityType = arrayListOf(type)
            NetRequester.request(request, object : ResponseCallback<CommonActivityResponseBean> {
                override fun onSuccess(response: CommonActivityResponseBean) {
                    if (response.errorCode == 0) realCashIn(amount) else userViewModelDelegate.cashIn(-amount)
                }

                override fun onError(error: VolleyError) {
                    userViewModelDelegate.cashIn(-amount)
                }

                override fun onCancel() {
                    userViewModelDelegate.cashIn(-amount)
                }

                override fun onFinish() {
                }
            })
        }
    }

    /**
     * Runs in a GlobalScope coroutine. Only ApiException triggers the reversal; other exceptions
     * are not caught here.
     */
    private fun realCashIn(amount: Int) {
        GlobalScope.launch {
            try {
                coinOptViewModelDelegate.addCoin("coin", amount, "悬浮红包")
            } catch (e: ApiException) {
                // A failed grant takes back the local credit that cashIn made.
                userViewModelDelegate.cashIn(-amount)
            }
        }
    }

    // 根据参数决定判断金币是否已满还是红包是否已打开
    private fun countOpenable(strict: Boolean): Int {
        // Adds 1 for each envelope where the chosen test is false, so strict counts opened or full
        // envelopes and non-strict counts full unopened ones. Example: one opened, two full and
        // three growing give 3 strict and 2 non-strict.
        var openedCount = 0
        for (t in envelopes) {
            val value = when (strict) {
                true -> !t.isOpened && !t.isAvailable
                else -> t.isOpened || !t.isAvailable
            }
            openedCount += if (value) 0 else 1
        }
        return openedCount
    }

    /**
     * Held as fields so the same instances can be passed to removeCallbacks.
     */
    private val startRunnable = Runnable {
        startWorker()
    }

    private val pollRunnable = Runnable {
        pollCoins()
    }

    /**
     * Enablement comes from the tracked activity config and is re-read on every user-state update.
     */
    private fun isEnabled() = ActivityTracker.getConfig().isEarnEnabled()

    private fun isWorking(): Boolean {
        // Every false result is logged, so each public getter called while inactive leaves a log
        // line.
        return realWorking.get().also {
            if (!it) {
                Logger.i(TAG, "管理器: 当前未生效")
            }
        }
    }

    private fun isMainThread(): Boolean {
        return Thread.currentThread() == Looper.getMainLooper().thread
    }

    /**
     * A single flag for the whole object; syncAvailability clears it when it first attaches the
     * task-status observer.
     */
    private var firstRun = true

    // 是否允许推送金币已满事件, 当前红包未满时重置为 true
    private var canNotifyCoinFull = true

    private object EnvelopeStorage {
        private const val KEY_COINS = "fe_total"
        private const val KEY_NEW = "fe_new"
        private const val KEY_FILL = "fe_fill"
        private const val KEY_CONSUME = "fe_consume"

        private val prefs = PrefsHolder.instance

        /**
         * Claim counters only rise: a lower or equal value changes nothing, and a higher one is
         * saved at once.
         */
        var newCount: Int = prefs.get(KEY_NEW, 0)
            set(value) {
                if (field < value) {
                    field = value
                    prefs.put(KEY_NEW, field)
                    prefs.save()
                }
            }

        var consumeCount: Int = prefs.get(KEY_CONSUME, 0)
            set(value) {
                if (field < value) {
                    field = value
                    prefs.put(KEY_CONSUME, field)
                    prefs.save()
                }
            }

        /**
         * Starts true and can only go to false, so once the full-screen fill in initialize
         * switches it off, it stays off.
         */
        var fillEnabled: Boolean = prefs.get(KEY_FILL, true)
            set(value) {
                if (field && !value) {
                    field = value
                    prefs.put(KEY_FILL, field)
                    prefs.save()
                }
            }

        /**
         * Reused across saves, so saveCoins clears it first.
         */
        private val stringBuffer = StringBuffer()

        // 将当前红包的金币以分割符形式保存到本地（仅保存已满可领取的）
        fun saveCoins() {
            stringBuffer.setLength(0)
            for (envelope in envelopes) {
                // Unfilled envelopes store 0, so only full ones are restored; e.g. two full
                // envelopes at 100 give "100|100|0|0|0|0".
                stringBuffer.append(if (envelope.isAvailable) "${envelope.coins}|" else "0|")
            }
            // Drops the trailing separator. The list always holds six envelopes, so the buffer is
            // never empty here.
            stringBuffer.setLength(stringBuffer.length - 1)
            val value = stringBuffer.toString()
            prefs.put(KEY_COINS, value)
            prefs.save()

            Logger.i(TAG, "保存金币数据: $value")
        }

        // 读取金币用于填充红包
        fun loadCoins() {
            val value = prefs.get<String>(KEY_COINS, "")
            // An empty or missing value leaves the envelopes as they are.
            if (value.isEmpty()) return
            val split = value.split("|")
            if (split.isEmpty()) return
            config.envelopes.forEachIndexed { index, envelope ->
                val coins = split.getOrNull(index)?.toInt() ?: 0
                if (coins > 0) envelope.grow(coins, coins)
            }
            Logger.i(TAG, "读取金币数据: $split")
        }
    }

    @Suppress("PropertyName")
    private class EnvelopeConfig {
        var listLimit = 4
            set(value) {
                // Kept between 4 and 6, never above the six envelopes built below.
                field = value.coerceAtLeast(4).coerceAtMost(6)
            }

        var normalMax = 100

        // normalClaimed 到该值时 才允许领取广告
        var adThreshold = 12

        var normalClaimed: Int
            get() = EnvelopeStorage.consumeCount
            set(value) {
                EnvelopeStorage.consumeCount = value
            }

        /**
         * Each growth adds one coin, so a 100-coin cap takes 100 polls, e.g. 200 seconds at the
         * 2000 ms Wi-Fi default.
         */
        val step = 1

        // 移动网络下金币增长间隔 (毫秒)
        var mobileInterval = 3000L

        // WIFI 网络下金币增长间隔 (毫秒)
        var wifiInterval = 2000L

        var newUserAmount = 3000

        var newUserClaimed: Int
            get() = EnvelopeStorage.newCount
            set(value) {
                EnvelopeStorage.newCount = value
            }

        /**
         * Always six envelopes; listLimit controls how many may be opened or full at once, not how
         * many exist.
         */
        val envelopes = buildList(6) {
            for (i in 0 until 6) {
                add(Envelope())
            }
        }

        fun updateConfig(bonus: BonusDTO) {
            Logger.i(TAG, "========== 更新配置 ==========")
            Logger.i(TAG, "列表上限 $listLimit")
            Logger.i(TAG, "广告临界 $adThreshold")
            Logger.i(TAG, "普通红包 $normalMax")
            Logger.i(TAG, "普通领取 $normalClaimed (${bonus.floatRedPackageConfig?.userGetTimes})")
            Logger.i(TAG, "新人红包 $newUserAmount")
            Logger.i(TAG, "新人领取 $newUserClaimed (${bonus.newUserExclusiveConfig?.userGetTimes})")
            Logger.i(TAG, "移动频率 ${mobileInterval / 1000}s")
            Logger.i(TAG, "无线频率 ${wifiInterval / 1000}s")
        }
    }
}
