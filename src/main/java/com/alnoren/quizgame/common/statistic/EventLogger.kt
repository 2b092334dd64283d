package com.alnoren.quizgame.common.statistic

import com.cs.statistic.StatisticsManager

/**
 * Builds statistics events and hands them to the statistics SDK. logEvent is the named form of
 * uploadEvent: operationCode is data1, obj data2, entrance data5, tabCategory data6, position data7
 * and associatedObj data8.
 */
object EventLogger {

    // The last real user id seen, added to events that rely on the user info cache.
    @Volatile
    private var cachedUserId = ""

    fun logEvent(
        obj: String = "",
        operationCode: String,
        entrance: String = "",
        tabCategory: String = "",
        position: String = "",
        associatedObj: String = "",
        userId: String
    ) = uploadEvent(
        data1 = operationCode, data2 = obj, data5 = entrance, data6 = tabCategory,
        data7 = position, data8 = associatedObj, userId = userId
    )

    fun uploadEvent(
        data1: String,
        data2: String = "",
        data5: String = "",
        data6: String = "",
        data7: String = "",
        data8: String = "",
        userId: String = "",
        useUserInfoCache: Boolean = false
    ) {
        val event = linkedMapOf(
            "data1" to data1, "data2" to data2, "data5" to data5, "data6" to data6,
            "data7" to data7, "data8" to data8, "userId" to userId
        )
        if (useUserInfoCache) {
            event["userInfo"] = cachedUserId
        } else if (userId.isNotEmpty() && userId != "-1") {
            cachedUserId = userId
        }
        StatisticsManager.uploadStaticData(event)
    }
}
