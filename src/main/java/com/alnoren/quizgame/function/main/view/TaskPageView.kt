/*
 * Hosts the daily task list and opens the dialog that matches a tapped task. attachFragment must
 * run first: it stores the fragment and profit view model and inflates the binding, which every
 * later step relies on. TaskDataManager's live data drives the list: a finished load builds the
 * adapter, task and resource updates redraw rows, and task events are handled. ActionDelegate is
 * bound into the layout and sends taps to the sign-in, red packet or three meals dialog, reporting
 * each to HomeAnalytics.
 */
package com.alnoren.quizgame.function.main.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.analytics.HomeAnalytics
import com.alnoren.quizgame.utils.ToastUtils
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.databinding.TaskPageBinding
import com.alnoren.quizgame.dialog.SignInDialog
import com.alnoren.quizgame.dialog.ThreeMealsDialog
import com.alnoren.quizgame.meals.MealsTaskManager
import com.alnoren.quizgame.function.redpacket.RedPacketDialog
import com.alnoren.quizgame.function.task.TaskDataManager
import com.alnoren.quizgame.function.task.bean.TaskBean
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.xtwxgr.accomwifiwizard.R

class TaskPageView : ConstraintLayout {

  private lateinit var binding: TaskPageBinding
  private val globalViewModel: GlobalPropertyViewModel by lazy {
    AppViewModelProvider.instance.get(GlobalPropertyViewModel::class.java)
  }
  private val userModel: UserViewModel by lazy {
    AppViewModelProvider.instance.get(UserViewModel::class.java)
  }
  val loading = MutableLiveData<Boolean>()

  /**
   * Set only by attachFragment; reading it or netProfitViewModel earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var parentFragment: BaseAppFragment
  private lateinit var netProfitViewModel: NetProfitViewModel

  val actionDelegate: ActionDelegate by lazy { ActionDelegate() }

  constructor(context: Context) : super(context)

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

  constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
    context,
    attributeSet,
    defStyleAttr
  )

  /**
   * Inflates and wires the layout on each call, so it belongs once per view, after the fragment's
   * view lifecycle exists.
   */
  fun attachFragment(fragment: BaseAppFragment, viewModel: NetProfitViewModel) {
    this.parentFragment = fragment
    this.netProfitViewModel = viewModel
    this.initBinding()
  }

  private fun initBinding() {
    binding = DataBindingUtil.inflate(
      LayoutInflater.from(context),
      R.layout.task_page, this, true
    )
    binding.setActionDelegate(actionDelegate)
    // Ties every observer below to the fragment's view lifecycle, so they stop when that view is
    // destroyed.
    binding.lifecycleOwner = parentFragment.viewLifecycleOwner

    val decoration = object : RecyclerView.ItemDecoration() {
      override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
      ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Replaces any offsets with a bottom gap of sw_48dp under every row and nothing on the
        // other sides.
        outRect.set(0, 0, 0, resources.getDimensionPixelSize(R.dimen.sw_48dp))
      }
    }

    findViewByIdCached<RecyclerView>(R.id.daily_task_recycler_view).layoutManager =
      LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    findViewByIdCached<RecyclerView>(R.id.daily_task_recycler_view).addItemDecoration(decoration)

    with(TaskDataManager) {
      loadingState().observe(parentFragment.viewLifecycleOwner, Observer {
        // 数据加载完成
        if (it) {
          // Only group 0 is shown; a null list leaves any existing adapter in place.
          TaskDataManager.getTasks(0)?.let { taskList ->
            with(findViewByIdCached<RecyclerView>(R.id.daily_task_recycler_view)) {
              adapter = TaskAdapter(taskList, actionDelegate)
            }
          }
          // Posted so the clear runs on a later pass of the main thread, after the adapter has
          // been set from the list.
          post {
            TaskDataManager.clearTasks()
          }
        }
      })

      taskLiveData().observe(parentFragment.viewLifecycleOwner, Observer { task ->
        if (task != null && task.status() == 0) {
          val adapter = findViewByIdCached<RecyclerView>(R.id.daily_task_recycler_view).adapter
          adapter?.notifyItemChanged(TaskDataManager.taskIndex(task))
        }
      })
      resourceLiveData()
        .observe(parentFragment.viewLifecycleOwner, Observer { resource ->
          if (resource?.data != null) {
            val adapter = findViewByIdCached<RecyclerView>(R.id.daily_task_recycler_view).adapter
            // Any resource with data redraws every row, since it is not tied to one task.
            adapter?.notifyDataSetChanged()
          }
        })

      taskEventLiveData().observe(parentFragment.viewLifecycleOwner, Observer { event ->
        event?.handle()
      })
    }
  }

  fun refreshIfNeeded() {
    // The cache is dropped before loading so the reload does not reuse stale tasks.
    if (TaskDataManager.needsRefresh()) {
      TaskDataManager.clearCache()
      TaskDataManager.loadTasks()
    }
  }

  private var viewCache: HashMap<Int, View?>? = null

  // Looks up a child view once and keeps it for later calls.
  fun <T : View?> findViewByIdCached(id: Int): T {
    if (viewCache == null) {
      viewCache = HashMap<Int, View?>()
    }

    // A null entry, whether never looked up or not found, triggers a fresh findViewById on every
    // call.
    if (viewCache?.get(id) == null) {
      viewCache?.put(id, findViewById(id))
    }
    // Unchecked cast: a wrong T surfaces as a ClassCastException where the result is used.
    return viewCache?.get(id) as T
  }

  /**
   * Inner so its handlers can reach parentFragment and the view models of the enclosing view.
   */
  inner class ActionDelegate {

    fun onTaskClicked(task: TaskBean, taskView: View) {
      // Taps act only on status 0; any type other than 1, 2 or 3 does nothing.
      if (task.status() == 0) {
        when (task.type()) {
          1 -> {
            showSignInDialog(task, 2)
          }
          2 -> {
            showRedPacketDialog(task)
          }
          3 -> {
            showThreeMealsDialog(task)
          }
        }
      }
    }

    fun showSignInDialog(task: TaskBean, taskId: Int) {
      if (ToastUtils.isFastClick()) {
        return
      }
      // Opens only for enabled tasks with sign-in info loaded; userId!! throws if no user id is
      // set.
      if (task.enabled() == 1) {
        val data = globalViewModel.getSignInInfo().value
        if (data != null) {
          SignInDialog(
            parentFragment.requireActivity(),
            userModel.userId!!, parentFragment.getEntrance(), taskId,
            data, onSignInSuccess = {
            userModel.signIn(it)
          }, onSignInFailed = {
          }
          ).show()
          // Reported only when the dialog was actually created.
          HomeAnalytics.reportHomeTaskClick(1)
        }
      }

    }

    private fun showRedPacketDialog(task: TaskBean) {
      if (ToastUtils.isFastClick()) {
        return
      }

      if (task.enabled() == 1) {
        val wifiAdConfigBean =
          ConfigManager.instance.getConfigBean(1136) as WifiAdConfigBean
        if (wifiAdConfigBean.isRedPacketEnabled) {
          val context = parentFragment.requireActivity()
          RedPacketDialog().create(context, parentFragment.getEntrance(), true).show()
        } else {
          AdLoader.showClickLimitToast()
          Logger.d("Ad_SDK", "达到点击次数上限，不展示每日红包弹窗")
        }
        // Reported for an enabled task whether the dialog or the limit toast was shown.
        HomeAnalytics.reportHomeTaskClick(3)
      }
    }

    private fun showThreeMealsDialog(task: TaskBean) {
      if (ToastUtils.isFastClick()) {
        return
      }

      if (task.enabled() == 1) {
        // Refreshed before the dialog is built so it opens on current meal task data.
        MealsTaskManager.refresh()
        val threeMealsDialog = ThreeMealsDialog(
          parentFragment.requireActivity(),
          userModel.userInfo.value!!.serverUserId, parentFragment.getEntrance(), "2",
          {
            // The amount passed by the dialog is cashed in through the profit view model with a
            // fixed description string.
            netProfitViewModel.cashIn(it, context.getString(R.string.three_meals_bonus_cash_in_desc))
          })
        threeMealsDialog.show()
        HomeAnalytics.reportHomeTaskClick(2)
      }
    }
  }
}
