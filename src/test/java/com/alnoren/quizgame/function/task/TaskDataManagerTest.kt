/*
 * Robolectric test that launches the app up to its main destination and checks the daily-task
 * panel that TaskDataManager fills from the server started once for the class. A single test then
 * walks one path. The sign-in row opens SignInDialog, and signing credits the same amount on the
 * server and in UserViewModel. The finished task ignores taps, and the red-packet row follows the
 * redPacketEnabled flag of the WifiAdConfigBean. The helpers lay out the RecyclerView by hand to
 * reach a task's row, collect TextView texts, and advance the main looper by one second between
 * taps.
 */
package com.alnoren.quizgame.function.task

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.function.main.MainDialogs
import com.alnoren.quizgame.function.redpacket.RedPacketDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.task.bean.TaskBean
import com.alnoren.quizgame.dialog.SignInDialog
import com.alnoren.quizgame.function.main.view.TaskProgressBar
import com.alnoren.quizgame.function.user.UserViewModel
import org.json.JSONObject
import android.os.Looper
import java.time.Duration
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TaskDataManagerTest {

    companion object {
        /**
         * Starts the server once for every test in the class.
         */
        @BeforeClass
        @JvmStatic
        fun server() = AppHost.startServer()
    }

    @Test
    fun tasksLoadFromTheServerAndSignInCreditsTheCoins() {
        // With the choreographer paused, frame callbacks don't run by themselves, so the row
        // helper measures and lays out the list itself.
        ShadowChoreographer.setPaused(true)
        val activity = startToMain()

        // The panel lists the server's three tasks with their progress
        assertTrue(AppHost.runUntil(10_000) { TaskDataManager.getTasks(0)?.size == 3 })
        val recycler = activity.findViewById<RecyclerView>(R.id.daily_task_recycler_view)
        assertTrue(AppHost.runUntil(5_000) { recycler.adapter?.itemCount == 3 })
        // The task found with (0, 1) is the sign-in task the rest of the test follows.
        val signIn = TaskDataManager.getTask(0, 1)!!
        // Before signing, status() is 0; further down the test waits for it to become 3.
        assertEquals(0, signIn.status())
        assertEquals(1, signIn.enabled())
        val row = row(recycler, signIn)
        val bar = row.findViewById<TaskProgressBar>(R.id.task_item_progress)
        // formatProgress must render done over total, for example "0/1" when done is 0 and total
        // is 1.
        assertEquals("${signIn.done}/${signIn.total}", bar.formatProgress(bar.progress, bar.max))
        assertTrue(texts(row).contains(activity.getString(R.string.task_action_go)))

        // Tapping the unsigned sign-in row opens the dialog; signing credits the day's coins
        val user = AppViewModelProvider.get(UserViewModel::class.java)
        // Both balances are captured first, so the gain is measured rather than hard-coded.
        val serverBefore = AppHost.serverCoins()
        val localBefore = user.userInfo.value!!.coinInfoData.value!!.existingCoin
        // Due once at start while unsigned: shown then, or the first check says so; never again
        val info = AppViewModelProvider.get(GlobalPropertyViewModel::class.java).getSignInInfo().value!!
        val atStart = ShadowDialog.getShownDialogs().count { it is SignInDialog }
        // Exactly one of the two must hold. A dialog shown at start with canShow false gives 1 + 0
        // = 1, but a dialog shown while the check still says due gives 2 and fails.
        assertEquals(1, atStart + if (MainDialogs.canShow(info)) 1 else 0)
        // Together with the sum, this requires that the start dialog was shown.
        assertTrue(!MainDialogs.canShow(info))
        pastFastClick()
        row.performClick()
        // The latest dialog is the one that this row click opened.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is SignInDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.task_sign_in_btn).performClick()

        assertTrue(AppHost.runUntil(10_000) { !dialog.isShowing })
        val gained = AppHost.serverCoins() - serverBefore
        assertTrue(gained > 0)
        // The local balance must end at exactly the server's gain over its old value, for example
        // 100 + 30 = 130.
        assertTrue(AppHost.runUntil(10_000) {
            user.userInfo.value!!.coinInfoData.value!!.existingCoin == localBefore + gained
        })
        assertTrue(AppHost.runUntil(10_000) { signIn.status() == 3 })
        // The finished task stays in the list and is not removed.
        assertNotNull(TaskDataManager.getTask(0, 1))

        // A done task ignores taps
        pastFastClick()
        // The dialog count is recorded so it can show that the tap on the done row opened nothing.
        val shown = ShadowDialog.getShownDialogs().size
        row(recycler, signIn).performClick()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        // Red packet with the switch off: the limit toast; on: one dialog for a fast double tap
        val red = TaskDataManager.getTask(0, 2)!!
        val ad = ConfigManager.instance.getConfigBean(1136) as WifiAdConfigBean
        // parse updates the config bean already held by ConfigManager, so the switch takes effect
        // without a reload.
        ad.parse(JSONObject("{\"redPacketEnabled\":false}"))
        pastFastClick()
        row(recycler, red).performClick()
        assertEquals(activity.getString(R.string.ad_click_limit_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        ad.parse(JSONObject("{\"redPacketEnabled\":true}"))
        pastFastClick()
        row(recycler, red).performClick()
        // The second tap comes with no clock advance, and only one new dialog may appear for the
        // pair.
        row(recycler, red).performClick()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        assertTrue(ShadowDialog.getLatestDialog() is RedPacketDialog.Packet)
    }

    /**
     * Moves the main looper's clock forward one second and runs what falls due.
     */
    private fun pastFastClick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun row(recycler: RecyclerView, task: TaskBean): View {
        // Measures the list at exactly 1080 wide and at most 1920 high, then lays it out, so view
        // holders exist for the lookup.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        // The position comes from taskIndex; the !! fails if that row isn't laid out within the
        // measured height.
        return recycler.findViewHolderForAdapterPosition(TaskDataManager.taskIndex(task))!!.itemView
    }

    /**
     * Collects TextView texts depth-first, parent before children.
     */
    private fun texts(view: View): List<String> {
        val out = mutableListOf<String>()
        if (view is TextView) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }


    private fun startToMain(): Activity {
        AppHost.connectWifi()
        // Location permissions are granted before launch, so start-up sees them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = AppHost.launch().get()
        val nav = Navigation.findNavController(activity, R.id.test_nav_host_fragment)
        // The tips view may never appear, so the result of this wait is ignored.
        AppHost.runUntil(3_000) { activity.findViewById<View>(R.id.fl_tips)?.isShown == true }
        // Agrees only when the tips view is actually showing.
        activity.findViewById<View>(R.id.fl_tips)?.takeIf { it.isShown }?.let {
            activity.findViewById<View>(R.id.tv_tips_agree)?.performClick()
        }
        // The main destination must be reached within the limit, or the test fails.
        assertTrue(AppHost.runUntil(20_000) { nav.currentDestination?.id == R.id.main })
        return activity
    }
}
