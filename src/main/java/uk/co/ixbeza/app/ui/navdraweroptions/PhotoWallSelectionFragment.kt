/*
 * Shows one photo-wall entry built entirely from the fragment's arguments. "username" and "task"
 * each fill a line with a localized prefix, or hide that line when absent. "imagePath" is loaded
 * into the image by Picasso, cropped to fill the view. Task text passes through
 * processTextWithHTML, which asks containsHTML whether to parse markup or return the string
 * untouched. The fragment never closes itself; the dismiss button only forwards taps to a listener
 * registered through addDismissListener.
 */
package uk.co.ixbeza.app.ui.navdraweroptions

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import java.util.regex.Pattern
import kotlin.text.RegexOption
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.utils.StringTranslator

class PhotoWallSelectionFragment : Fragment() {

    lateinit var mGameManager: GameManager
    /**
     * Null until addDismissListener is called; while it is null, tapping the dismiss button does
     * nothing.
     */
    private var dismissListener: DismissListener? = null
    lateinit var dismissButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
    }

    /**
     * Use to add a dismiss listener to the object
     *
     * @param listener The listener who will listen to whether the fragment has been dismissed
     */
    fun addDismissListener(listener: DismissListener) {
        this.dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_photo_wall_selection, container, false)

        // Setting up header textview
        val headerTv = rootView.findViewById<TextView>(R.id.headerTv)
        if (arguments?.getString("username") != null) {
            headerTv.text = "${StringTranslator.getInstance(context).localizedStringForKey(R.string.photo_wall_user_prefix, "photo_wall_user_prefix", null)} ${arguments?.getString("username")}"
        } else {
            headerTv.visibility = View.GONE
        }

        // Setting up subtitle textview
        val subtitleTv = rootView.findViewById<TextView>(R.id.subtitleTv)
        if (arguments?.getString("task") != null) {
            subtitleTv.text = "${StringTranslator.getInstance(context).localizedStringForKey(R.string.photo_wall_task_prefix, "photo_wall_task_prefix", null)} ${processTextWithHTML(arguments?.getString("task"))}"
        } else {
            subtitleTv.visibility = View.GONE
        }

        val responseImage = rootView.findViewById<ImageView>(R.id.responseImage)

        Picasso.get()
                .load(arguments?.getString("imagePath"))
                .fit()
                .centerCrop()
                .into(responseImage)

        dismissButton = rootView.findViewById(R.id.dismissButton)
        // Forced visible here whatever the layout's default, so the button is always shown once
        // the view is built.
        dismissButton.visibility = View.VISIBLE

        dismissButton.setOnClickListener { dismissListener?.dismissSelection() }

        return rootView
    }


    /**
     * Two-stage test: the bracket check rules out most plain text, then the regex needs "<", an
     * optional "/" or "!", a letter and a closing ">". So "a < b > c" gives false because a space
     * follows "<", while "<b>hi</b>" gives true; null also gives false.
     */
    private fun containsHTML(string: String?): Boolean {
        return if (string == null) {
            false
        } else {
            val textString = string.trim()
            if (textString.contains("<") && textString.contains(">")) {
                val pattern = Pattern.compile("<(/|!)?[a-zA-Z][^>]*>")
                val matcher = pattern.matcher(textString)
                matcher.find()
            } else false
        }
    }

    /**
     * Null gives an empty string and non-markup text comes back as is. One wrapping paragraph is
     * removed only when the trimmed text both starts with an opening p tag and ends with a closing
     * one: "<p class=a>Go <b>north</b></p>" becomes "Go <b>north</b>". Only the outer pair goes,
     * so "<p>a</p><p>b</p>" leaves "a</p><p>b".
     */
    private fun processTextWithHTML(str: String?): CharSequence {
        return if (str == null) {
            ""
        } else if (containsHTML(str)) {
            var textString = str.trim()
            // Strip the outer <p></p> tags wrapping the html text
            val opentag = "^<p(\\s[^>]*)?>".toRegex(RegexOption.IGNORE_CASE)
            val closetag = "</p>\\s*$".toRegex(RegexOption.IGNORE_CASE)
            if (textString.contains(opentag) && textString.contains(closetag)) {
                textString = textString.replace(opentag, "")
                textString = textString.replace(closetag, "")
                textString = textString.trim()
            }

            // Flag 0 is the legacy parsing mode, and the result is a styled Spanned rather than a
            // String.
            Html.fromHtml(textString, 0)
        } else {
            // if not html return the plain text
            str
        }
    }

    /**
     * Listener used to inform a client if the fragment has been dismissed
     */
    interface DismissListener {
        fun dismissSelection()
    }
}
