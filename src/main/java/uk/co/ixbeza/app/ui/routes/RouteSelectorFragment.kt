/*
 * Lists the current game's routes in a modal so the player can pick one, with the highest serverId
 * first. onCreate sorts the routes and builds the adapter once. onCreateView shows the event's day
 * number and attaches the adapter. It also sets the click handler that stores the chosen route on
 * GameManager and closes the modal. When GameManager reports that a route must be selected, the
 * dismiss button is hidden, so choosing a route is the only way out.
 */
package uk.co.ixbeza.app.ui.routes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Calendar
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.MapRoute
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.StringTranslator

class RouteSelectorFragment : Fragment() {
    private lateinit var routes: ArrayList<MapRoute>

    lateinit var dismissButton: Button
    lateinit var mGameManager: GameManager
    private lateinit var routeAdapter: RouteAdapter
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
        routes = mGameManager.currentGame.routes

        // Sorts the list in place; a list of zero or one route is left as it is.
        if (routes.size > 1)
            routes.sortByDescending { it.serverId }

        routeAdapter = RouteAdapter(requireActivity(), routes)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_route_selector, container, false)

        // Day number of the event, counting the start day as day 1
        val startDate = CommonUtils.stringToDate(mGameManager.currentGame.start).time
        val current = Calendar.getInstance().timeInMillis
        // Integer division truncates. A start 36 hours ago gives 129600000 / 86400000 = 1, so day
        // 2. A start less than a day in the future also gives 0, so it still reads as day 1.
        val daysDiff = ((current - startDate) / 86400000).toInt() + 1

        view.findViewById<TextView>(R.id.headerTv).text =
                StringTranslator.getInstance(activity).localizedStringForKey(R.string.route_prompt_title, "route_prompt_title", daysDiff)

        view.findViewById<TextView>(R.id.subtitleTv).text =
                StringTranslator.getInstance(activity).localizedStringForKey(R.string.route_prompt_text, "route_prompt_text", null)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = routeAdapter
            setRecyclerListener(recycleListener)
        }
        this.recyclerView = recyclerView

        //Listen for item click within the adapter
        routeAdapter.onItemClick = { mapRoute: MapRoute ->
            mGameManager.setCurrentRoute(mapRoute)
            (activity as MainMenuActivity?)!!.dismissRouteModal()
        }

        dismissButton = view.findViewById(R.id.dismissButton)
        dismissButton.setOnClickListener { (activity as MainMenuActivity?)!!.dismissRouteModal() }
        if (mGameManager.requiresRouteSelection()) {
            dismissButton.visibility = View.GONE
        } else {
            dismissButton.visibility = View.VISIBLE
        }

        return view
    }

    /**
     * This is set up when the fragment is constructed, before onCreateView attaches it, and it
     * clears each view holder as the RecyclerView recycles it.
     */
    private val recycleListener = RecyclerView.RecyclerListener {
        (it as RouteAdapter.ViewHolder?)!!.clearView()
    }

}
