/*
 * Shows a route's name and description in a modal card, taken from the MapRoute serialized under
 * "mapRoute" in the fragment's arguments, with a button that removes the card.
 */
package uk.co.ixbeza.app.ui.routes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.MapRoute
import uk.co.ixbeza.app.managers.GameManager

class RouteDetailFragment : Fragment() {

    lateinit var mGameManager: GameManager
    private lateinit var mapRoute: MapRoute

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_route_detail, container, false)
        // The argument is required: if it is absent, casting null to MapRoute throws and the view
        // is never built.
        mapRoute = arguments?.getSerializable("mapRoute") as MapRoute

        val headerTv = rootView.findViewById<TextView>(R.id.headerTv)
        headerTv.text = mapRoute.name

        val subtitleTv = rootView.findViewById<TextView>(R.id.subtitleTv)
        subtitleTv.text = mapRoute.descriptionText

        // Closes only this detail card; the route list beneath stays open.
        rootView.findViewById<Button>(R.id.dismissButton).setOnClickListener { parentFragmentManager.beginTransaction().remove(this).commit() }

        return rootView
    }

}
