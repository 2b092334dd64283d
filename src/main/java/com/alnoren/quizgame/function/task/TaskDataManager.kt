package com.alnoren.quizgame.function.task

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.task.bean.TaskBean
import com.alnoren.quizgame.meals.MealsTaskManager
import com.alnoren.quizgame.utils.ToastUtils
import java.util.Calendar

/**
 * The daily tasks (group 0): sign-in (type 1) from the server's sign-in info, red packet (2) and
 * three meals (3) from the server's bonus config. The beans are kept and updated in place, so
 * their statusData observers stay valid. Call from the main thread.
 */
object TaskDataManager {

    /** A one-shot UI action, e.g. the toast of a failed load. */
    class TaskEvent(private val action: () -> Unit) {
        private var handled = false

        fun handle() {
            if (!handled) {
                handled = true
                action()
            }
        }
    }

    private val global by lazy { AppViewModelProvider.get(GlobalPropertyViewModel::class.java) }

    private val signIn = TaskBean(0, 1)
    private val redPacket = TaskBean(0, 2)
    private val meals = TaskBean(0, 3)
    private val tasks = arrayListOf<TaskBean>()

    private val loaded = MutableLiveData(false)
    private val changedTask = MutableLiveData<TaskBean?>()
    private val resource = MutableLiveData<Resource<*>?>()
    private val taskEvent = MutableLiveData<TaskEvent?>()

    // Day and meal slot of the last completed load; -1 when nothing valid is cached
    private var loadedDay = -1
    private var loadedSlot = -1
    private var observing = false

    fun loadingState(): LiveData<Boolean> = loaded

    fun getTasks(group: Int): List<TaskBean>? = if (group == 0 && tasks.isNotEmpty()) tasks else null

    fun getTask(group: Int, type: Int): TaskBean? = tasks.firstOrNull { it.group == group && it.type() == type }

    fun taskIndex(task: TaskBean): Int = tasks.indexOf(task)

    // Drops the pending single-task change once a fresh list is shown
    fun clearTasks() {
        changedTask.value = null
    }

    fun taskLiveData(): LiveData<TaskBean?> = changedTask

    fun resourceLiveData(): LiveData<Resource<*>?> = resource

    fun taskEventLiveData(): LiveData<TaskEvent?> = taskEvent

    fun needsRefresh(): Boolean {
        return tasks.isEmpty() || loadedDay != today() || loadedSlot != MealsTaskManager.currentSlot()
    }

    fun clearCache() {
        loadedDay = -1
        loadedSlot = -1
    }

    /**
     * Reloads sign-in info and bonus config from the server; loadingState turns true when both
     * have arrived.
     */
    fun loadTasks() {
        observeGlobal()
        loaded.value = false
        var waiting = 2
        var failed = false
        val done = { ok: Boolean ->
            if (!ok) failed = true
            if (--waiting == 0) {
                if (failed) {
                    taskEvent.value = TaskEvent { ToastUtils.show(R.string.task_load_failed) }
                } else {
                    loadedDay = today()
                    loadedSlot = MealsTaskManager.currentSlot()
                    rebuild()
                    loaded.value = true
                }
            }
        }
        global.loadSignInInfo(done)
        global.loadBonus(done)
    }

    // Later changes (a sign-in, a claim) update the tasks in place
    private fun observeGlobal() {
        if (observing) return
        observing = true
        global.getSignInInfo().observeForever { if (tasks.isNotEmpty()) rebuild() }
        global.bonusConfig.observeForever { if (tasks.isNotEmpty()) rebuild() }
    }

    private fun rebuild() {
        val before = tasks.associateWith { it.status() }
        global.getSignInInfo().value?.let {
            val signed = it.hadSigned == 1
            val next = it.signInConfigs.firstOrNull { c -> c.dayOrder == it.weekSignInDay + 1 }
            signIn.update(if (signed) 3 else 0, 1, it.weekSignInDay, 7, next?.coin ?: 0)
        }
        val bonus = global.bonusConfig.value
        val red = bonus?.dailyRedPackageConfig
        if (red != null) {
            val full = red.userGetTimes >= red.maxTimes
            redPacket.update(if (full) 3 else 0, if (red.maxTimes > 0) 1 else 0, red.userGetTimes, red.maxTimes, red.coin)
        }
        MealsTaskManager.refresh()
        val mealsConfig = bonus?.threeMealsConfig
        if (mealsConfig != null) {
            val claimed = mealsConfig.claimedMeals.size
            val status = when {
                claimed >= 3 -> 3
                MealsTaskManager.currentSlot() == -1 || MealsTaskManager.claimed -> 1
                else -> 0
            }
            meals.update(status, 1, claimed, 3, mealsConfig.coin)
        }
        if (tasks.isEmpty()) {
            tasks.addAll(listOf(signIn, redPacket, meals))
        }
        // A task that became doable again refreshes its row; any other change rebinds all rows
        for (task in tasks) {
            if (before[task] != null && before[task] != 0 && task.status() == 0) {
                changedTask.value = task
            }
        }
        resource.value = Resource(tasks.toList())
    }

    private fun today(): Int {
        val c = Calendar.getInstance()
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR)
    }
}
