/*
 * Shows the screen that awards a collectable during a task step. onCreate looks up the collectable
 * by the server id in the fragment arguments and unlocks it at once, before any view exists.
 * onCreateView then fills the image, titles, description and buttons from that same collectable.
 * Colours come from the current theme's primary colour, and accentColour picks white or black text
 * depending on whether that colour is dark. Both buttons pass a STEP_COMPLETE result to the
 * hosting TaskActivity, and an insets listener keeps the heading and the buttons clear of the
 * system bars.
 */
package uk.co.ixbeza.app.ui.collectables

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Collectable
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.steps.TaskActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.zzunused.FontHelper
import uk.co.ixbeza.app.utils.ServerSettings

class AwardCollectableFragment : Fragment() {

    /**
     * Argument key under which the collectable's server id is read.
     */
    private var COLLECTABLE_SERVER_ID = "collectableServerID"

    /**
     * Stays null when there are no arguments or the lookup finds nothing, so later reads go
     * through safe calls.
     */
    private var collectableToUnlock: Collectable ? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getInt returns 0 when the key is absent, so a missing id still runs a lookup with 0, and
        // the let is skipped only when arguments is null.
        arguments?.getInt(COLLECTABLE_SERVER_ID)?.let {
            collectableToUnlock = Collectable.getCollectableByServerId(activity, it)
        }

        // The unlock runs in onCreate, so simply creating this fragment awards the collectable.
        collectableToUnlock?.unlock(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_award_collectable, container, false)
        var collectableImageKey = ""
        val collectableImageView = view.findViewById<ImageView>(R.id.collectableIv)
        val topTextView = view.findViewById<TextView>(R.id.collectableTitle)
        val congratsView = view.findViewById<TextView>(R.id.titleCongratulations)
        val subtitleTextView = view.findViewById<TextView>(R.id.collectableDescription)
        val addedTextView = view.findViewById<TextView>(R.id.collectableAdded)

        val continueButton = view.findViewById<Button>(R.id.btnConfirm)
        val goToCollectablesButton = view.findViewById<Button>(R.id.btnGoToCollectables)

        // An unlocked asset supplies its S3 key. Otherwise the placeholder blob image is set, and
        // the empty key skips the Picasso load below.
        collectableImageKey = if (collectableToUnlock?.unlockedAsset != null) {
            collectableToUnlock!!.unlockedAsset!!.s3Key
        } else {
            collectableImageView.setImageResource(R.drawable.collectable_blob)
            ""
        }

        if (collectableImageKey.isNotEmpty()) {

            val picasso = Picasso.get()
            // The key is appended to a fixed asset base and passed through ServerSettings.url. fit
            // and centerCrop size the image to the view, with corners rounded by 8 and no margin.
            picasso.load(ServerSettings.url("https://assets.example/"+ collectableImageKey))
                    .transform(RoundedCornersTransformation(8, 0))
                    .fit()
                    .centerCrop()
                    .into(collectableImageView)

        }

        // With no unlocked title, the top view shows the name and the congrats view receives the
        // null or empty title, so it shows nothing. With a title, both views show it.
        if (collectableToUnlock?.unlockedTitle == null || collectableToUnlock?.unlockedTitle!!.isEmpty()) {
            topTextView.text = collectableToUnlock?.name
            congratsView.text = collectableToUnlock?.unlockedTitle
        } else {
            congratsView.text = collectableToUnlock?.unlockedTitle
            topTextView.text = collectableToUnlock?.unlockedTitle
        }

        // A missing or empty description falls back to a localized default, looked up by both
        // resource id and key name.
        if (collectableToUnlock?.unlockedDescription == null || collectableToUnlock?.unlockedDescription!!.isEmpty()) {
            subtitleTextView.text =
                StringTranslator.getInstance(activity).localizedStringForKey(
                    R.string.collectable_default_subtitle,
                    "collectable_default_subtitle",
                    null
                )
        } else {
            subtitleTextView.text = collectableToUnlock?.unlockedDescription
        }
        addedTextView.text =
            StringTranslator.getInstance(activity).localizedStringForKey(
                R.string.added_to_collectables,
                "added_to_collectables",
                null
            )
        continueButton.text =
            StringTranslator.getInstance(activity).localizedStringForKey(
                R.string.collectables_continue_action,
                "collectables_continue_action",
                null
            )

        // The top title and the continue button are bold, and the other texts use the normal face.
        topTextView.typeface = FontHelper.getBoldTypeFace(activity)
        congratsView.typeface = FontHelper.getNormalTypeFace(activity)
        subtitleTextView.typeface = FontHelper.getNormalTypeFace(activity)
        addedTextView.typeface = FontHelper.getNormalTypeFace(activity)
        continueButton.typeface = FontHelper.getBoldTypeFace(activity)

        // Captured so that the click lambdas can reach the hosting activity through the fragment.
        val fragment = this

        // All four text views get the same contrasting colour, and each call to accentColour
        // parses the theme colour again.
        topTextView.setTextColor(accentColour())
        congratsView.setTextColor(accentColour())
        subtitleTextView.setTextColor(accentColour())
        addedTextView.setTextColor(accentColour())
        // The button swaps the screen's scheme: theme-coloured text on an accent-coloured
        // background.
        continueButton.setTextColor(Color.parseColor(GameManager.getInstance(activity).currentTheme?.primaryColour))
        continueButton.setBackgroundColor(accentColour())

        // The cast throws if the host is a different activity, and the !! throws when the fragment
        // has no activity.
        continueButton.setOnClickListener { v ->
            val result = Bundle()
            result.putString("RESULT", "STEP_COMPLETE")

            (fragment.activity as TaskActivity?)!!.proceed(
                result
            )
        }

        goToCollectablesButton.setTextColor(Color.parseColor(GameManager.getInstance(activity).currentTheme?.primaryColour))
        goToCollectablesButton.setBackgroundColor(accentColour())
        // Sends the same STEP_COMPLETE result as the continue button.
        goToCollectablesButton.setOnClickListener { v ->
            val result = Bundle()
            result.putString("RESULT", "STEP_COMPLETE")

            (fragment.activity as TaskActivity?)!!.proceed(
                result
            )

        }

        // The page background is the theme's primary colour, the colour that accentColour
        // contrasts against.
        view.setBackgroundColor(Color.parseColor(GameManager.getInstance(activity).currentTheme?.primaryColour))

        // Needed for handling the notches
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            val paddingDp = 25
            val density = v.resources.displayMetrics.density
            // 25 is in dp and is converted to pixels: at density 2.0 it gives 50
            // pixels, added below the status bar height.
            val paddingPx = (paddingDp * density).toInt()

            // The top padding is set to an absolute value on every dispatch, so repeated insets
            // passes never stack.
            congratsView.setPadding(
                congratsView.paddingLeft,
                paddingPx + systemBars.top,
                congratsView.paddingRight,
                congratsView.paddingBottom
            )


            // Margin for the continue button
            val marginDpButton = 20
            // At density 2.0 this is 40 px, so with a 48 px navigation bar each bottom margin
            // becomes 88 px.
            val marginPxButton = (marginDpButton * density).toInt()

            val params =
                continueButton.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is assigned, not added, so reapplying the insets gives the same result;
            // reassigning layoutParams triggers a new layout.
            params.bottomMargin = systemBars.bottom + marginPxButton
            continueButton.layoutParams = params

            // Margin for the go-to-collectables button
            val paramsTopButton =
                goToCollectablesButton.layoutParams as ViewGroup.MarginLayoutParams
            paramsTopButton.bottomMargin = marginPxButton + systemBars.bottom
            goToCollectablesButton.layoutParams = paramsTopButton


            // The insets are returned unchanged and are not consumed.
            insets
        }

        // Requests a fresh insets dispatch so that the listener just registered gets called.
        ViewCompat.requestApplyInsets(view)

        return view
    }

    /**
     * Returns white when the theme's primary colour is dark and black otherwise. parseColor throws
     * on a colour string it cannot parse, and the !! throws when the fragment has no activity.
     */
    private fun accentColour(): Int {
        return if (CommonUtils.isColorDark(Color.parseColor(GameManager.getInstance(activity).currentTheme?.primaryColour))) {
            activity?.resources?.getColor(R.color.white)
        } else {
            activity?.resources?.getColor(R.color.black)
        }!!
    }

}
