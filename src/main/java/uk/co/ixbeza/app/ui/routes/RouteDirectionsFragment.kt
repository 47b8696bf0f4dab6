/*
 * Shows a prompt to start or resume directions to a target location and, when the player confirms,
 * hands the destination to Google Maps through a view intent. onCreate reads the target, name and
 * resume flag from the fragment arguments. onCreateView uses them to build the localized header
 * and wire up the buttons. navigate runs only from the navigate button. Both the dismiss button
 * and a missing current route close the modal through MainMenuActivity, so the fragment must be
 * hosted by that activity.
 */
package uk.co.ixbeza.app.ui.routes

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Location as TargetLocation
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.StringTranslator

class RouteDirectionsFragment : Fragment() {
    lateinit var mGameManager: GameManager
    private lateinit var targetLocation: TargetLocation
    private lateinit var startingLocation: Location
    private var continuingDirections: Boolean = false
    private lateinit var tgName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
        // The arguments are required: a missing bundle, or a missing targetLocation or name, makes
        // the cast to a non-null type throw.
        targetLocation = arguments?.getSerializable("targetLocation") as TargetLocation
        startingLocation = requireArguments().getParcelable("startingLocation") as Location
        continuingDirections = arguments?.getBoolean("continuingDirections", false) as Boolean
        tgName = arguments?.getString("name") as String
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_route_directions, container, false)
        val navigateButton = view.findViewById<Button>(R.id.navigateButton)

        val translatedCta = StringTranslator.getInstance(activity)
            .localizedStringForKey(R.string.navigation_prompt_cta, "navigation_prompt_cta", null)

        navigateButton.text = translatedCta

        var locationTitle = StringTranslator.getInstance(activity).localizedStringForKey(R.string.navigation_prompt_default, "navigation_prompt_default", null)

        // An empty name falls back to the localized default title, which then becomes the argument
        // to the header string.
        if (tgName.isNotEmpty()) {
            locationTitle = tgName
        }

        // The flag only picks which localized prompt is shown; both prompts take the same title.
        if (continuingDirections) {
            view.findViewById<TextView>(R.id.headerTv).text =
                StringTranslator.getInstance(activity)
                    .localizedStringForKey(R.string.resume_navigation_prompt, "resume_navigation_prompt", locationTitle)
        } else {
            view.findViewById<TextView>(R.id.headerTv).text =
                StringTranslator.getInstance(activity)
                    .localizedStringForKey(R.string.start_navigation_prompt, "start_navigation_prompt", locationTitle)
        }


        view.findViewById<Button>(R.id.navigateButton)
            .setOnClickListener {
                navigate()
            }
        view.findViewById<Button>(R.id.dismissButton).setOnClickListener { (activity as MainMenuActivity?)!!.dismissRouteModal() }
        return view
    }

    private fun navigate() {
        // Without a current route there is nothing to navigate to, so the modal is closed instead
        // of opening maps.
        if (mGameManager.getCurrentRoute() == null) {
            (activity as MainMenuActivity?)!!.dismissRouteModal()
            return
        }

        // For a target at 51.5, -0.12 with walking mode, the URI ends in
        // destination=51.5,-0.12&travelmode=walking&dir_action=navigate.
        var navigationIntentUri =
                "https://www.google.com/maps/dir/?api=1&destination=${targetLocation.latitude},${targetLocation.longitude}"
        // The game's driving setting picks the travel mode, and dir_action=navigate asks Maps to
        // start guidance straight away.
        navigationIntentUri += if (mGameManager.currentGame.isDrivingNavigationEnabled) {
            "&travelmode=driving&dir_action=navigate"
        } else {
            "&travelmode=walking&dir_action=navigate"
        }

        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(navigationIntentUri)))
    }
}
