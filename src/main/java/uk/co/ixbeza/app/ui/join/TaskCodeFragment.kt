/*
 * Shows one task's code and name, looked up from the "taskId" argument, and passes the user's
 * continue or dismiss choice back to whichever host contains it. configureView fills the views
 * when the view is created and again each time the fragment is unhidden, so the display follows
 * the current arguments and task data. The task name goes through processTextWithHTML, which uses
 * containsHTML to choose between HTML rendering and plain text. dismissDisplay and didContinue
 * both try a TaskGroupsFragment parent first and fall back to a MainMenuActivity host.
 */
package uk.co.ixbeza.app.ui.join

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.regex.Pattern
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Task
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.managers.TaskManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.ui.navdraweroptions.TaskGroupsFragment
import uk.co.ixbeza.app.utils.StringTranslator

class TaskCodeFragment : Fragment() {

    lateinit var mGameManager: GameManager

    private lateinit var firstCode: TextView
    private lateinit var taskCodeInfo: TextView
    private lateinit var continueButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
    }

    /**
     * Inflates the layout, binds the views and wires up the continue and dismiss buttons.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_task_code, container, false)
        firstCode = view.findViewById(R.id.firstCode)
        taskCodeInfo = view.findViewById(R.id.taskCodeInfo)
        continueButton = view.findViewById(R.id.continueButton)

        // Runs only after all three views are bound, because it writes into each of them.
        configureView()

        continueButton.setOnClickListener { didContinue() }

        // The safe call means a layout without a dismissButton simply gets no dismiss handler.
        view.findViewById<Button>(R.id.dismissButton)?.setOnClickListener { dismissDisplay() }

        return view
    }

    /**
     * A hidden fragment keeps its views, so the task is re-read when it becomes visible again
     * rather than waiting for onCreateView.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            configureView()
        }
    }

    private fun configureView() {
        val taskId = arguments?.getInt("taskId")
        if (taskId == null) {
            dismissDisplay()
        }
        // The argument holds the task's server id, not a local database id.
        val task = TaskManager.getTaskForServerId(activity, taskId!!)
        firstCode.setText(task.code.toString())
        val codeText = processTextWithHTML(task.name)
        val promptText = StringTranslator.getInstance(activity).localizedStringForKey(R.string.task_code_share_prompt, "task_code_share_prompt", null)
        // The interpolation turns the rendered name into its plain characters, so a name of
        // "<p>Find <b>it</b></p>" is shown as "Find it" in quotes, followed by a line break and
        // the translated prompt.
        taskCodeInfo.text = "\"$codeText\"\n$promptText"
        continueButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.task_code_share_prompt_continue, "task_code_share_prompt_continue", null)
    }

    private fun containsHTML(text: String?): Boolean {
        if (text == null) {
            return false
        }
        val trimmed = text.trim()
        // A quick character check that avoids running the regex on text with no angle brackets at
        // all.
        val hasTags = trimmed.contains("<") && trimmed.contains(">")
        // A tag must start with a letter, optionally after "/" or "!", so "a < b > c" passes the
        // character check but returns false, while "x <b>y</b>" returns true.
        val tagPattern = Pattern.compile("<(/|!)?[a-zA-Z][^>]*>")
        return hasTags && tagPattern.matcher(trimmed).find()
    }


    /**
     * Renders HTML text, dropping a single wrapping paragraph tag; plain text is returned unchanged.
     */
    private fun processTextWithHTML(text: String?): CharSequence {
        if (text == null) {
            return ""
        }
        if (containsHTML(text)) {
            val trimmed = text.trim()
            var workingText = trimmed
            // The start pattern only matches a "<p>" or "<p" plus whitespace and attributes at the
            // very beginning, so "<pre>" is not treated as a paragraph.
            val paragraphStartRegex = Regex("^<p(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
            val paragraphEndRegex = Regex("</p>\\s*$", RegexOption.IGNORE_CASE)
            // The wrapper is stripped only when the text both starts with a paragraph tag and ends
            // with a closing one.
            val hasParagraphTags = paragraphStartRegex.containsMatchIn(trimmed) && paragraphEndRegex.containsMatchIn(trimmed)
            if (hasParagraphTags) {
                workingText = paragraphStartRegex.replace(workingText, "")
                workingText = paragraphEndRegex.replace(workingText, "").trim()
            }

            return Html.fromHtml(workingText, Html.FROM_HTML_MODE_LEGACY)
        }
        // Plain text is returned untrimmed, unlike the HTML path.
        return text
    }

    /**
     * If neither a TaskGroupsFragment parent nor a MainMenuActivity host is found, the call does
     * nothing.
     */
    private fun dismissDisplay() {
        val parent = parentFragment
        if (parent is TaskGroupsFragment) {
            parent.dismissTaskCodeDisplay()
            return
        }

        val main = activity
        if (main is MainMenuActivity) {
            main.dismissTaskCodeDisplay()
        }
    }

    private fun didContinue() {
        val taskId = arguments?.getInt("taskId")
        if (taskId == null) {
            dismissDisplay()
        }
        // The task is looked up again at click time instead of reusing the one shown by
        // configureView.
        val task = TaskManager.getTaskForServerId(activity, taskId!!)
        val parent = parentFragment
        if (parent is TaskGroupsFragment) {
            parent.didContinueForTask(task)
            return
        }

        val main = activity
        if (main is MainMenuActivity) {
            main.didContinueForTask(task)
        }
    }
}
