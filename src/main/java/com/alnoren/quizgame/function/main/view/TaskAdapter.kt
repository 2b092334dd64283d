/*
 * Binds each TaskBean of a fixed list to a row of the daily task panel. The title and action text
 * come from the task's type and status codes, and row taps go to the ActionDelegate with the task
 * and the tapped view.
 */
package com.alnoren.quizgame.function.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.R
import com.alnoren.quizgame.function.task.bean.TaskBean

/**
 * Rows of the daily task panel: title, reward, "done/total" progress and the action text. A tap
 * on a row goes to the delegate.
 */
class TaskAdapter(
    private val tasks: List<TaskBean>,
    private val delegate: TaskPageView.ActionDelegate
) : RecyclerView.Adapter<TaskAdapter.Holder>() {

    /**
     * Looks up its views once per inflated row, so binding does not search the layout again.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.task_item_title)
        val reward: TextView = view.findViewById(R.id.task_item_reward)
        val progress: TaskProgressBar = view.findViewById(R.id.task_item_progress)
        val action: TextView = view.findViewById(R.id.task_item_action)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.task_item, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val task = tasks[position]
        val res = holder.itemView.resources
        holder.title.setText(
            when (task.type()) {
                1 -> R.string.task_title_sign_in
                2 -> R.string.task_title_red_packet
                else -> R.string.task_title_three_meals
            }
        )
        holder.reward.text = res.getString(R.string.task_reward_coin, task.coin)
        // A total of 0 or less becomes 1, e.g. a 0/0 task shows as 0 of 1.
        holder.progress.max = task.total.coerceAtLeast(1)
        holder.progress.progress = task.done
        holder.progress.invalidate()
        holder.action.setText(
            when (task.status()) {
                0 -> R.string.task_action_go
                3 -> R.string.task_action_done
                else -> R.string.task_action_wait
            }
        )
        // The listener is set on every bind, so a recycled row reports the task it now shows.
        holder.itemView.setOnClickListener { delegate.onTaskClicked(task, it) }
    }

    override fun getItemCount(): Int = tasks.size
}
