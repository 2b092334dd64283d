package com.alnoren.quizgame.meals

import android.app.Activity
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.dialog.ThreeMealsDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import java.util.Calendar

/**
 * Three meals task: breakfast (slot 0, 5-10 h), lunch (1, 11-16 h) and dinner (2, 17-23 h). Which
 * slots were claimed today comes from the server's bonus config.
 */
object MealsTaskManager {

    // The current meal slot, -1 outside meal times
    var slot = -1
        private set

    // Whether the current slot was claimed today
    var claimed = false
        private set

    private val global by lazy { AppViewModelProvider.get(GlobalPropertyViewModel::class.java) }

    fun currentSlot(): Int {
        return when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            in 5..10 -> 0
            in 11..16 -> 1
            in 17..23 -> 2
            else -> -1
        }
    }

    fun refresh() {
        slot = currentSlot()
        val config = global.bonusConfig.value?.threeMealsConfig
        claimed = config == null || config.claimedMeals.contains(slot)
    }

    /**
     * Offers the current meal when it is due and not yet claimed; [onCash] gets the coins.
     */
    fun show(activity: Activity, userId: String, entrance: String, onCash: (Int) -> Unit) {
        refresh()
        if (slot != -1 && !claimed) {
            ThreeMealsDialog(activity, userId, entrance, "1", onCash).show()
        }
    }
}
