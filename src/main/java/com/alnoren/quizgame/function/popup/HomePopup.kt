package com.alnoren.quizgame.function.popup

import android.app.Activity
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.function.redpacket.RedPacketDialog
import com.alnoren.quizgame.function.task.TaskDataManager

/**
 * The main screen's start-up popup: the daily red packet, when its task can be done now and the
 * red packet switch is on.
 */
class HomePopup {

    fun show(activity: Activity, entrance: String) {
        val task = TaskDataManager.getTask(0, 2) ?: return
        val config = ConfigManager.instance.getConfigBean(1136) as WifiAdConfigBean
        if (task.enabled() == 1 && task.status() == 0 && config.isRedPacketEnabled) {
            RedPacketDialog().create(activity, entrance, false).show()
        }
    }
}
