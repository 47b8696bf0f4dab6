/*
 * Shows a PIN-style entry for the code of one task, whose server id comes from the fragment's
 * taskId argument, and reports the outcome to the host that shows it. configureView fills the
 * prompt from the task and the current game. The text watcher submits once the field is full, and
 * submitCode compares the typed text with the task's code, clearing the field on a mismatch.
 * Success, a confirmed skip and dismissal each go to a parent TaskGroupsFragment if there is one,
 * otherwise to a MainMenuActivity host; with any other host nothing happens.
 */
package uk.co.ixbeza.app.ui.join

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import java.util.regex.Pattern
import kotlin.text.Regex
import kotlin.text.RegexOption
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Task
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.managers.TaskManager
import uk.co.ixbeza.app.ui.custom.PinEntryEditText
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.ui.navdraweroptions.TaskGroupsFragment
import uk.co.ixbeza.app.utils.StringTranslator

class TaskCodeEntryFragment : Fragment() {

    lateinit var txtPinEntry: PinEntryEditText
    lateinit var mGameManager: GameManager
    /**
     * Holds the latest text from the pin field and is assigned only in afterTextChanged, so the
     * field must have been typed into before submitCode reads it.
     */
    lateinit var code: String
    private lateinit var taskCodeInfo: TextView
    private lateinit var orText: TextView
    private lateinit var skipButton: Button
    lateinit var dismissButton: Button
    private lateinit var skipView: LinearLayout
    /**
     * Raised only for the duration of setText(null) in onHiddenChanged and rejectCode. setText
     * runs the watcher synchronously, so the flag is already false again once the call returns.
     */
    var reset = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_task_code_entry, container, false)
        txtPinEntry = view.findViewById(R.id.txt_pin_entry)
        txtPinEntry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            // Auto-submits once the typed length reaches the pin field's maximum length, so there
            // is no submit button.
            override fun afterTextChanged(editable: Editable) {
                // Ignore changes made while the field is being cleared
                if (reset) {
                    return
                }
                code = editable.toString()
                if (code.length == txtPinEntry.getmMaxLength()) {
                    submitCode()
                }
            }
        })
        taskCodeInfo = view.findViewById(R.id.taskCodeInfo)
        orText = view.findViewById(R.id.orText)
        skipButton = view.findViewById(R.id.skipButton)
        skipButton.setOnClickListener {
            // dismissDisplay() does not return, so the listener returns right after it.
            val taskId = if (arguments != null) arguments!!.getInt("taskId") else null
            if (taskId == null) {
                dismissDisplay()
                return@setOnClickListener
            }

            // The task is looked up before the dialog opens, so the confirm button reports this
            // same task to the host.
            val task: Task? = TaskManager.getTaskForServerId(
                activity,
                taskId!!.toInt()
            )
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle(StringTranslator.getInstance(activity).localizedStringForKey(
                R.string.task_code_prompt_confirm_skip_title,
                "task_code_prompt_confirm_skip_title",
                null
            ))
            builder.setMessage(StringTranslator.getInstance(activity).localizedStringForKey(
                R.string.task_code_prompt_confirm_skip_message,
                "task_code_prompt_confirm_skip_message",
                null
            ))
            // Confirming passes the task to the host's didSkipTask; the neutral button has no
            // listener and only closes the dialog.
            builder.setPositiveButton(StringTranslator.getInstance(activity).localizedStringForKey(
                R.string.task_code_prompt_confirm_skip_confirm,
                "task_code_prompt_confirm_skip_confirm",
                null
            )) { _, _ ->
                if (parentFragment is TaskGroupsFragment) {
                    (parentFragment as TaskGroupsFragment).didSkipTask(task)
                } else if (activity is MainMenuActivity) {
                    (activity as MainMenuActivity?)!!.didSkipTask(task)
                }
            }
            builder.setNeutralButton(StringTranslator.getInstance(activity).localizedStringForKey(
                R.string.task_code_prompt_confirm_skip_cancel,
                "task_code_prompt_confirm_skip_cancel",
                null
            ), null)
            builder.show()
        }
        dismissButton = view.findViewById(R.id.dismissButton)
        dismissButton.setOnClickListener { v: View? ->
            dismissDisplay()
        }
        skipView = view.findViewById(R.id.skipView)
        configureView()
        return view
    }

    /**
     * Runs when a hidden fragment is shown again through a show/hide transaction. The field is
     * emptied and the prompt rebuilt, so a reused instance starts blank with current texts.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            reset = true
            txtPinEntry.setText(null)
            reset = false

            configureView()
        }
    }

    private fun configureView() {
        // getInt returns 0 when the key is absent, so taskId is null only when there are no
        // arguments at all; a missing key looks up server id 0.
        val taskId = if (arguments != null) arguments!!.getInt("taskId") else null
        if (taskId == null) {
            dismissDisplay()
            return
        }

        val task = TaskManager.getTaskForServerId(
            activity,
            taskId!!.toInt()
        )
        val taskName = processTextWithHTML(task.name)
        // Puts the task name in double quotes, then a line break, then the localized prompt; for a
        // task named Oak Tree the first line reads "Oak Tree" with the quotes.
        taskCodeInfo.text = """"$taskName"
${StringTranslator.getInstance(activity).localizedStringForKey(R.string.task_code_prompt, "task_code_prompt", null)}"""
        orText.text = StringTranslator.getInstance(activity).localizedStringForKey(
            R.string.join_or_label,
            "join_or_label",
            null
        )
        skipButton.text = StringTranslator.getInstance(activity).localizedStringForKey(
            R.string.task_code_prompt_skip,
            "task_code_prompt_skip",
            null
        )
        // The skip row, with its "or" label and skip button, shows only when the current game
        // enables checkpoint skipping.
        val game = mGameManager.currentGame
        if (game.checkpointsSkipEnabled) {
            skipView.visibility = View.VISIBLE
        } else {
            skipView.visibility = View.GONE
        }
    }

    private fun containsHTML(text: String?): Boolean {
        if (text == null) {
            return false
        }
        val trimmedText = text.trim()
        // Both angle brackets and a tag-like match are required: "a < b > c" gives false because
        // no letter follows "<", while "<b>Go</b>" gives true.
        val htmlPattern = Pattern.compile("<(/|!)?[a-zA-Z][^>]*>")
        return trimmedText.contains("<") && trimmedText.contains(">") && htmlPattern.matcher(trimmedText)
            .find()
    }

    /**
     * Returns "" for null, returns plain text unchanged, and parses HTML into styled text. For "<p
     * class=x>Find the <b>oak</b></p>" both p tags are removed, and fromHtml turns the rest into
     * "Find the oak" with oak in bold.
     */
    private fun processTextWithHTML(text: String?): CharSequence {
        if (text == null) {
            return ""
        }
        if (containsHTML(text)) {
            var cleanedText = text.trim()
            val pTagPattern = Regex("^<p(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
            val closingPTagPattern = Regex("</p>\\s*$", RegexOption.IGNORE_CASE)
            // Strip a paragraph tag wrapping the whole text
            if (pTagPattern.containsMatchIn(cleanedText) && closingPTagPattern.containsMatchIn(cleanedText)) {
                cleanedText = pTagPattern.replace(cleanedText, "")
                cleanedText = closingPTagPattern.replace(cleanedText, "")
                    .trim()
            }
            return Html.fromHtml(cleanedText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            return text
        }
    }

    fun submitCode() {
        val taskId = if (arguments != null) arguments!!.getInt("taskId") else null
        if (taskId == null) {
            dismissDisplay()
            return
        }

        val task: Task = TaskManager.getTaskForServerId(
            activity,
            taskId!!.toInt()
        )
        // An empty code never matches, even if the task's code is empty; the comparison is exact
        // and case-sensitive.
        if (code.isNotEmpty() && task.code == code) {
            if (parentFragment is TaskGroupsFragment) {
                (parentFragment as TaskGroupsFragment?)!!.didEnterCodeForTask(task)
            } else if (activity is MainMenuActivity) {
                (activity as MainMenuActivity?)!!.didEnterCodeForTask(task)
            }
        } else {
            rejectCode()
        }
    }

    /**
     * Clears the field under the reset flag so the user can type again; code keeps the rejected
     * value until the next edit.
     */
    private fun rejectCode() {
        reset = true
        txtPinEntry.setText(null)
        reset = false
    }

    private fun dismissDisplay() {
        // Hides the soft keyboard for whichever view has focus before the host removes this
        // display.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
        if (parentFragment is TaskGroupsFragment) {
            (parentFragment as TaskGroupsFragment?)!!.dismissTaskCodeEntryDisplay()
        } else if (activity is MainMenuActivity) {
            (activity as MainMenuActivity?)!!.dismissTaskCodeEntryDisplay()
        }
    }
}
