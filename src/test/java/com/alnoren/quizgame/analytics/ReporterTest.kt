package com.alnoren.quizgame.analytics

import android.app.Application
import org.robolectric.RobolectricTestRunner
import com.alnoren.quizgame.common.statistic.EventLogger
import com.cs.statistic.StatisticsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReporterTest {

    @Test
    fun reporterCallReachesTheStatisticsSdkWithItsFields() {
        // An event with a real user id fills the user info cache.
        EventLogger.logEvent(operationCode = "home_show", obj = "o", userId = "u7")
        assertEquals(
            mapOf("data1" to "home_show", "data2" to "o", "data5" to "", "data6" to "", "data7" to "",
                "data8" to "", "userId" to "u7"),
            StatisticsManager.records.last()
        )

        LaunchingReporter.reportLaunchingAdShow("1")
        val event = StatisticsManager.records.last()
        assertEquals("launchingad_show", event["data1"])
        assertEquals("1", event["data2"])
        assertEquals("", event["userId"])
        assertEquals("u7", event["userInfo"])
    }
}
