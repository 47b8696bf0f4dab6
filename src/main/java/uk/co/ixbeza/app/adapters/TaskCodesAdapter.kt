package uk.co.ixbeza.app.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Task
import uk.co.ixbeza.app.utils.StringTranslator

/**
 * [BaseAdapter] which populates a
 * [android.widget.ListView] with tasks and their codes.
 *
 * @param  context     [Context] which is passed to the inflater.
 */
class TaskCodesAdapter(
    private val context: Context,
    private val tasks: ArrayList<Task>
) :
    BaseAdapter() {
    // Layout inflater which is used to inflate individual rows of the list
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Construct a single row of the list
     *
     * @param   position    Index of type [Task] in [tasks] to create a row from
     * @param   convertView Old [View] to be populated or `null`
     * @param   parent      Parent [ViewGroup]
     * @return              Created [View] representing given [Task]
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflate layout
        val view = inflater.inflate(R.layout.task_code_list_item, parent, false)

        // Fetch task and add to layout
        val task = getItem(position)
        // Names containing a tag go through fromHtml. Other names are shown exactly as stored.
        view.findViewById<TextView>(R.id.taskName).text = processTextWithHTML(task.name)
        view.findViewById<TextView>(R.id.codePrefixTv).text = StringTranslator.getInstance(context).localizedStringForKey(R.string.checkpoint_code_prefix, "checkpoint_code_prefix", null)
        // Upper-casing follows the device locale, e.g. "ab12" shows as "AB12".
        view.findViewById<TextView>(R.id.codeTv).text = task.code.uppercase(Locale.getDefault())

        return view
    }

    /**
     * Retrieve [Task] at given position index
     *
     * @param   position    Index of [Task] to retrieve
     * @return              Retrieved [Task]
     */
    override fun getItem(position: Int): Task {
        return tasks[position]
    }

    /**
     * Retrieve item id for given number
     *
     * @param   position    Index of item that id is being requested for
     * @return              Position index given as a [Long] (1:1 mapping)
     */
    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an id names a different task once the list is reordered or
        // shortened.
        return position.toLong()
    }

    /**
     * Retrieve the number of tasks contained within the adapter
     *
     * @return  Number [Int] of [Task]s stored in the adapter
     */
    override fun getCount(): Int {
        return tasks.size
    }

    private fun containsHTML(str: String?): Boolean {
        if (str == null) {
            return false
        }
        val charSequence = str.trim()
        // A tag must start with a letter, optionally after "/" or "!". "x < 5 > 2" therefore stays
        // plain text.
        return charSequence.contains("<") && charSequence.contains(">") && Pattern.compile("<(/|!)?[a-zA-Z][^>]*>").matcher(charSequence).find()
    }

    /**
     * A null name gives an empty label rather than the text "null".
     */
    private fun processTextWithHTML(str: String?): CharSequence {
        if (str == null) {
            return ""
        }

        if (containsHTML(str)) {
            // Paragraph tags are passed to fromHtml unchanged here.
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
        }
        return str
    }
}
