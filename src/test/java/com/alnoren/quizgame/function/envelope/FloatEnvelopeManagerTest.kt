/*
 * Checks FloatEnvelopeManager on a running MainActivity: envelopes grow one coin per Wi-Fi
 * interval, and a full one is stored, claimed through CommonRedPackageDialog and credited both
 * locally and on the server. It also covers the ad threshold, the new-user bonus, the clamping of
 * the slot count and the return of coins when the server refuses a claim. A second test checks
 * that a cancelled CoinFlyAnimator flight never calls its callback. Time moves only by idling the
 * main looper while choreographer frames are paused, and every part of the first test works on the
 * manager's shared envelopes list, so each relies on the state the one before left.
 */
package com.alnoren.quizgame.function.envelope

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.navigation.Navigation
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.pref.PrefsHolder
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.task.TaskDataManager
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.main.envelpoe.CoinFlyAnimator
import com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView
import com.alnoren.quizgame.server.StandInServer
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean.BonusDTO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatEnvelopeManagerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppHost.startServer()
    }

    /**
     * View ids of the six slots, matched to envelopes by index.
     */
    private val slots = intArrayOf(R.id.rev_1, R.id.rev_2, R.id.rev_3, R.id.rev_4, R.id.rev_5, R.id.rev_6)

    @Test
    fun growsOnWifiAndAFullOneCashesInOnTheServer() {
        // Endless envelope animations must not push the clock: frames follow the clock instead
        ShadowChoreographer.setPaused(true)
        // An install whose one-time fill of every envelope is already used up; no network yet
        PrefsHolder.instance.put("fe_fill", false).put("fe_total", "0|0|0|0|0|7").save()
        val cm = AppHost.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, no envelope grows until connectWifi.
        shadowOf(cm).setActiveNetworkInfo(null)
        val activity = startToMain()
        // Working, with the daily tasks (which decide the special slots) loaded
        assertTrue(AppHost.runUntil(10_000) {
            FloatEnvelopeManager.getEnvelopeAt(0) != null && TaskDataManager.loadingState().value == true
        })
        // 10 s more without a network must leave every value as stored.
        idle(10_000)
        // A full envelope stored before the restart comes back; nothing grows offline
        assertEquals(listOf(0, 0, 0, 0, 0, 7), FloatEnvelopeManager.envelopes.map { it.value })
        assertTrue(FloatEnvelopeManager.envelopes[5].isReady)

        AppHost.connectWifi()
        step()
        // !! fails the test if no slot is growing after the first step on Wi-Fi.
        val index = growing()!!
        val envelope = FloatEnvelopeManager.envelopes[index]
        val before = envelope.value
        val t = SystemClock.uptimeMillis()
        step()
        // One coin per Wi-Fi interval, shown in the slot once the coin flight lands
        assertEquals(before + 1, envelope.value)
        // The time between two steps must equal wifiInterval within 50 ms.
        assertEquals(FloatEnvelopeManager.wifiInterval.toDouble(), (SystemClock.uptimeMillis() - t).toDouble(), 50.0)
        // Lets the coin flight land before the slot's texts are read.
        idle(FloatEnvelopeManager.wifiInterval - 100)
        val view = activity.findViewById<FloatEnvelopeView>(slots[index])
        assertTrue(texts(view).contains(envelope.value.toString()))

        // Full at the configured maximum: ready, and the slot offers it
        repeat(FloatEnvelopeManager.maxCoinPerPackage) { idle(FloatEnvelopeManager.wifiInterval) }
        assertTrue(envelope.isReady)
        assertEquals(FloatEnvelopeManager.maxCoinPerPackage, envelope.value)
        assertTrue(view.isConsumable())
        // ... and it is stored with the restored one
        val saved = PrefsHolder.instance.get("fe_total", "").split("|")
        // The slot just filled stores the maximum, and slot 5 still stores its 7.
        assertEquals(listOf("${FloatEnvelopeManager.maxCoinPerPackage}", "7"), listOf(saved[index], saved[5]))

        val user = AppViewModelProvider.get(UserViewModel::class.java)
        val serverBefore = AppHost.serverCoins()
        val localBefore = user.userInfo.value!!.coinInfoData.value!!.existingCoin
        // The tap must add exactly one shown dialog.
        val shown = ShadowDialog.getShownDialogs().size
        view.performClick()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        val dialog = ShadowDialog.getLatestDialog() as CommonRedPackageDialog
        dialog.findViewById<View>(R.id.task_reward_btn).performClick()

        val amount = FloatEnvelopeManager.maxCoinPerPackage
        assertTrue(AppHost.runUntil(5_000) {
            user.userInfo.value!!.coinInfoData.value!!.existingCoin == localBefore + amount
        })
        // The server total must rise by the same amount as the local one.
        assertTrue(AppHost.runUntil(10_000) { AppHost.serverCoins() == serverBefore + amount })
        // The slot resets
        assertEquals(0, envelope.value)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!view.isActive())

        // Ad threshold (server acquireCount 3) counts the claims: one so far
        assertFalse(FloatEnvelopeManager.isAdEligible(extra = 1))
        assertTrue(FloatEnvelopeManager.isAdEligible(extra = 2))

        // The new-user envelope pays 3000 once
        val local = user.userInfo.value!!.coinInfoData.value!!.existingCoin
        val server = AppHost.serverCoins()
        assertEquals(3000, FloatEnvelopeManager.newUserBonus)
        assertTrue(FloatEnvelopeManager.openNewUserEnvelope())
        // A second open returns false and pays nothing more.
        assertFalse(FloatEnvelopeManager.openNewUserEnvelope())
        assertTrue(AppHost.runUntil(10_000) { AppHost.serverCoins() == server + 3000 })
        assertEquals(local + 3000, user.userInfo.value!!.coinInfoData.value!!.existingCoin)

        // The list limit is clamped to 4..6: fills stop at 4 for 2, at 6 for 9
        fun limit(count: Int): Int {
            val global = AppViewModelProvider.get(GlobalPropertyViewModel::class.java)
            val bonus = global.bonusConfig.value!!
            bonus.floatRedPackageConfig!!.apply { maxPackageCount = count; maxCoinPerPackage = 1 }
            (global.bonusConfig as MutableLiveData<BonusDTO>).value = bonus
            repeat(20) { idle(FloatEnvelopeManager.wifiInterval) }
            return FloatEnvelopeManager.envelopes.count { it.isOpened || it.isAvailable }
        }
        assertEquals(4, limit(2))
        assertEquals(6, limit(9))

        // A claim that the server refuses, at the report or at the grant, takes the local coin back
        for (path in listOf("/ISO1880526", "/ISO1880203")) {
            val before = user.userInfo.value!!.coinInfoData.value!!.existingCoin
            val onServer = AppHost.serverCoins()
            // answerNext sets 4005 as the next answer for this path, once per loop pass.
            StandInServer.answerNext(path, 4005)
            val full = FloatEnvelopeManager.envelopes.first { it.isAvailable && !it.isOpened }
            val coins = full.amount
            assertTrue(FloatEnvelopeManager.openEnvelope(full))
            // The coins show locally at once, then must be taken back, and the server total must
            // stay as it was.
            assertEquals(before + coins, user.userInfo.value!!.coinInfoData.value!!.existingCoin)
            assertTrue(AppHost.runUntil(10_000) { user.userInfo.value!!.coinInfoData.value!!.existingCoin == before })
            assertEquals(onServer, AppHost.serverCoins())
        }
    }

    @Test
    fun cancelledCoinFlightDoesNotReportWhenTheNextOneStarts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val coin = View(activity)
        val target = View(activity)
        val done = mutableListOf<Int>()
        val animator = CoinFlyAnimator()
        // The first flight is cancelled before any time passes; after 2 s only the second callback
        // has run.
        animator.deliver(coin, target, 1000) { done.add(1) }
        animator.cancel()
        animator.deliver(coin, target, 1000) { done.add(2) }
        idle(2000)
        assertEquals(listOf(2), done)
    }

    private fun growing(): Int? {
        val list = FloatEnvelopeManager.envelopes
        // null while slot 0 has no envelope yet; otherwise the first slot that is neither opened
        // nor available and holds coins.
        if (FloatEnvelopeManager.getEnvelopeAt(0) == null) return null
        return list.indices.firstOrNull { !list[it].isOpened && !list[it].isAvailable && list[it].value > 0 }
    }

    // Lets time pass until the next coin step
    private fun step() {
        val sum = FloatEnvelopeManager.envelopes.sumOf { it.value }
        // Polls in 50 ms steps up to 100 times, 5 s in all, until the sum of values changes; the
        // sum must then have grown by exactly 1.
        repeat(100) {
            if (FloatEnvelopeManager.envelopes.sumOf { it.value } != sum) return
            idle(50)
        }
        assertEquals(sum + 1, FloatEnvelopeManager.envelopes.sumOf { it.value })
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * Collects the texts of view and every descendant, depth first.
     */
    private fun texts(view: View): List<String> {
        val out = mutableListOf<String>()
        if (view is TextView) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }


    /**
     * Agrees to the notice only if it shows within 3 s, so this works whether or not agreement is
     * already stored, then waits up to 20 s for main.
     */
    private fun startToMain(): Activity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = AppHost.launch().get()
        val nav = Navigation.findNavController(activity, R.id.test_nav_host_fragment)
        AppHost.runUntil(3_000) { activity.findViewById<View>(R.id.fl_tips)?.isShown == true }
        activity.findViewById<View>(R.id.fl_tips)?.takeIf { it.isShown }?.let {
            activity.findViewById<View>(R.id.tv_tips_agree)?.performClick()
        }
        assertTrue(AppHost.runUntil(20_000) { nav.currentDestination?.id == R.id.main })
        return activity
    }
}
