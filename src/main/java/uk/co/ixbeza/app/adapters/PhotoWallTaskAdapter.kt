/*
 * Adapter that lists photo-wall tasks, each row showing a heading and a horizontal nested list of
 * that task's responses. Each bind builds a fresh response adapter, routes its clicks through this
 * adapter to an outer listener, and attaches a load-more scroll listener. When the user nears the
 * end of a row, that listener asks the fragment for the task's next page. The fragment then calls
 * loadMoreData with the same view holder, which marks the row's scroll listener as loaded and
 * redraws the nested list.
 */
package uk.co.ixbeza.app.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.regex.Pattern

import kotlin.text.Regex
import kotlin.text.RegexOption

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.network.models.PhotoWallData
import uk.co.ixbeza.app.ui.navdraweroptions.PhotoWallFragment
import uk.co.ixbeza.app.utils.OnLoadMoreListener
import uk.co.ixbeza.app.utils.RecyclerViewLoadMoreScroll
import uk.co.ixbeza.app.utils.StringTranslator

/**
 * Implements the response adapter's click interface so that clicks inside nested rows can be
 * forwarded outward.
 */
class PhotoWallTaskAdapter(
    private var tasks: ArrayList<PhotoWallData.PhotoWallTask>,
    private val context: Context,
    private val photoWallFragment: PhotoWallFragment
) :
    RecyclerView.Adapter<PhotoWallTaskAdapter.ViewHolder>(), PhotoWallResponseAdapter.ItemClickListener {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Stays null until addItemClickListener is called, and response clicks are dropped until then.
     */
    private var mItemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.photo_wall_single_task, parent, false)
        return ViewHolder(view)
    }

    fun addItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The not-null assertion throws if a task has no responses list.
        val adapter = PhotoWallResponseAdapter(context, tasks[position].responses!!, tasks[position]).apply {
            this.addItemClickListener(this@PhotoWallTaskAdapter)
        }
        viewHolder.recyclerView.adapter = adapter

        val layoutMgr = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        viewHolder.recyclerView.layoutManager = layoutMgr
        viewHolder.recyclerView.setHasFixedSize(true)

        val scrollListener = RecyclerViewLoadMoreScroll(layoutMgr)
        scrollListener.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Reads adapterPosition when the scroll happens rather than capturing position,
                // because the row may have moved since binding. Once hasFinishedScrolling is set,
                // no further pages are requested.
                if (tasks[viewHolder.adapterPosition].hasFinishedScrolling) return
                // The holder is passed along so the fragment can hand it back to loadMoreData once
                // the page arrives.
                photoWallFragment.getNextPageDataForTask(tasks[viewHolder.adapterPosition], tasks[viewHolder.adapterPosition].page + 1, viewHolder.adapterPosition, viewHolder)
            }
        })

        // Recycled holders still carry the listener from their previous task, which would
        // otherwise also fire and request pages for the wrong task.
        viewHolder.recyclerView.clearOnScrollListeners()
        viewHolder.recyclerView.addOnScrollListener(scrollListener)

        // Stored so that loadMoreData can reach this row's listener later.
        viewHolder.scrollListener = scrollListener


        viewHolder.tvHeading.text = StringTranslator.getInstance(context).localizedStringForKey(R.string.photo_wall_task_prefix, "photo_wall_task_prefix", null) + " " + processTextWithHTML(tasks[position].name)
    }

    private fun containsHTML(str: String?): Boolean {
        if (str == null) {
            return false
        }
        val charSequence = str.trim()
        // The cheap contains checks run before the regex. For example, "a < b > c" passes them but
        // fails the regex, since no letter follows "<", while "<b>x</b>" matches.
        return charSequence.contains("<") && charSequence.contains(">") && Pattern.compile("<(/|!)?[a-zA-Z][^>]*>").matcher(charSequence).find()
    }

    private fun processTextWithHTML(str: String?): CharSequence {
        if (str == null) {
            return ""
        }

        if (containsHTML(str)) {
            val trimmedText = str.trim()
            val openingTag = Regex("^<p(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
            val closingTag = Regex("</p>\\s*$", RegexOption.IGNORE_CASE)
            // Strip the wrapping paragraph only when both its opening and closing tags are present
            val cleanedText: String = if (openingTag.containsMatchIn(trimmedText) && closingTag.containsMatchIn(trimmedText)) {
                // For example, "<p class=\"x\">Hi <b>you</b></p>" becomes "Hi <b>you</b>", so only
                // the inner markup is rendered.
                closingTag.replace(openingTag.replace(trimmedText, ""), "").trim()
            } else {
                trimmedText
            }
            return Html.fromHtml(cleanedText, Html.FROM_HTML_MODE_LEGACY)
        }
        return str
    }

    override fun getItemCount(): Int = tasks.size

    interface ItemClickListener {
        fun onItemClick(username: String?, task: String?, imagePath: String)
    }

    override fun onItemClick(username: String?, task: String?, imagePath: String) {
        mItemClickListener?.onItemClick(username, task, imagePath)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var recyclerView: RecyclerView = view.findViewById(R.id.responsesRv)
        var tvHeading: TextView = view.findViewById(R.id.taskNameTv)

        /**
         * This is set on every bind, so loadMoreData throws if it is given a holder that was never
         * bound.
         */
        lateinit var scrollListener:RecyclerViewLoadMoreScroll
    }

    fun loadMoreData(responses: ArrayList<PhotoWallData.PhotoWallResponse>, viewHolder: ViewHolder) {
        (viewHolder.recyclerView.adapter as PhotoWallResponseAdapter).run {
            viewHolder.scrollListener.setLoaded()
            notifyDataSetChanged()
        }
    }
}
