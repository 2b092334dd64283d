/*
 * Checks that the sync schedule for config 1136 loads that config when the scheduler starts and
 * again after 8 hours of looper time. It runs on a plain Application, with StandInServer started
 * before each test and stopped after it.
 */
package com.alnoren.quizgame.config

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Observer
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.server.StandInServer
import org.junit.After
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.ScheduleTaskManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigManagerTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.attachTracker(app)
        StandInServer.start(app)
    }

    @After
    fun tearDown() {
        StandInServer.stop()
    }

    @Test
    fun syncScheduleReloadsItsConfigWhenStartedAndEvery8Hours() {
        // Config 1 gets no schedule.
        assertNull(SyncScheduleFactory.createSchedule(1))
        val results = mutableListOf<ConfigResult>()
        // observeForever hands over any value already set at once, so the list is cleared before
        // counting starts.
        ConfigManager.getConfigLiveData(1136).observeForever(Observer { results.add(it) })
        results.clear()

        ScheduleTaskManager.getScheduler().add(SyncScheduleFactory.createSchedule(1136)!!)
        // Adding the schedule alone loads nothing within 0.5 s; only start does.
        assertFalse(AppHost.runUntil(500) { results.isNotEmpty() })
        ScheduleTaskManager.getScheduler().start()
        assertTrue(AppHost.runUntil(10_000) { results.size == 1 })
        // Looper time is moved to one minute before 8 hours, where no second load may come; the
        // last minute brings it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(8).minusMinutes(1))
        assertFalse(AppHost.runUntil(1_000) { results.size > 1 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertTrue(AppHost.runUntil(10_000) { results.size == 2 })
        assertTrue(results.all { (it as ConfigResult.ConfigSuccess).data is WifiAdConfigBean })
    }
}
