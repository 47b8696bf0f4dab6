/*
 * Lists the current game's tasks that have a non-empty code and a completed first step. setupUI
 * walks every task group of the game held by GameManager, collects the matching tasks and binds
 * them to a new TaskCodesAdapter. It runs when the view is created and again whenever the fragment
 * is unhidden. The dismiss button defers to a SettingsFragment parent.
 */
package uk.co.ixbeza.app.ui.join

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.adapters.TaskCodesAdapter
import uk.co.ixbeza.app.data.db.models.Task
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.navdraweroptions.SettingsFragment

class TaskCodesFragment : Fragment() {

    lateinit var mGameManager: GameManager

    private lateinit var listView: ListView
    private lateinit var taskCodeAdapter: TaskCodesAdapter
    lateinit var tasks: ArrayList<Task>

    /**
     * Inflates the layout, builds the task code list and wires up the dismiss button.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_task_codes, container, false)
        listView = view.findViewById(R.id.taskListView)
        setupUI()
        // Only a SettingsFragment parent is notified; under any other parent the click has no
        // effect.
        view.findViewById<Button>(R.id.dismissButton).setOnClickListener {
            val parent = parentFragment
            if (parent is SettingsFragment) {
                parent.dismissTaskCodeDisplay()
            }
        }

        return view
    }

    /**
     * Rebuilding when shown again picks up steps completed while the fragment was hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setupUI()
        }
    }

    private fun setupUI() {
        mGameManager = GameManager.getInstance(activity)
        val taskList = ArrayList<Task>()
        for (taskGroup in mGameManager.currentGame.taskGroups) {
            for (task in taskGroup.tasks) {
                // The null and length checks run first, so tasks without a code are skipped before
                // their steps are read.
                if (task.code != null && task.code.length > 0 && task.steps[0].isCompleted) {
                    taskList.add(task)
                }
            }
        }
        tasks = taskList
        // A new adapter and list replace the previous ones on every call instead of updating them
        // in place.
        taskCodeAdapter = TaskCodesAdapter(requireActivity(), tasks)
        listView.adapter = taskCodeAdapter
        taskCodeAdapter.notifyDataSetChanged()
    }
}
