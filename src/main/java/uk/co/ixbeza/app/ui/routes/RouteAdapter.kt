/*
 * Lists routes in a RecyclerView where each row shows the route name, an info button and a map
 * tracing the route as a red line. Each ViewHolder creates its MapView once and requests the map
 * asynchronously, so the map may arrive before or after a bind. bindView stores the route's
 * locations, and both it and onMapReady call setMapLocation, which does nothing until the map
 * exists. Tapping the row or the map reports the route through onItemClick, and the info button
 * opens RouteDetailFragment, which requires the adapter's context to be a MainMenuActivity.
 */
package uk.co.ixbeza.app.ui.routes

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.MapRoute
import uk.co.ixbeza.app.data.db.models.MapRouteLocation
import uk.co.ixbeza.app.ui.main.MainMenuActivity

class RouteAdapter(private val context: Context, private val routes: ArrayList<MapRoute>) : RecyclerView.Adapter<RouteAdapter.ViewHolder>() {

    /**
     * Set by the owner; while it is null, row and map taps are ignored.
     */
    var onItemClick: ((MapRoute) -> Unit)? = null

    fun getItem(position: Int): MapRoute = routes[position]

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.route_list_item, parent, false))
    }

    override fun getItemCount() = routes.size

    /**
     * Ids are just positions, e.g. the third row has id 2, so an id follows the slot rather than
     * the route in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder (view: View) : RecyclerView.ViewHolder(view), OnMapReadyCallback {

        private val layout : View = view
        private val mapView : MapView = view.findViewById(R.id.routeMap)
        private val routeName : TextView = view.findViewById(R.id.routeName)
        private val infoButton: ImageButton = view.findViewById(R.id.infoButton)
        private lateinit var map : GoogleMap

        private var onRouteLocations : ArrayList<MapRouteLocation> = arrayListOf()

        init {
            // MapView needs its onCreate before the map is requested; passing null restores no
            // saved state.
            mapView.onCreate(null)
            mapView.getMapAsync(this)

            // adapterPosition is read at tap time, so the route reported follows the holder's
            // current slot after the list changes.
            view.setOnClickListener { onItemClick?.invoke(routes[adapterPosition]) }
        }

        private fun setMapLocation() {
            // The map is only available once onMapReady has been called
            if (!::map.isInitialized) return

            val locationList = onRouteLocations.filter { it.onRoute }.map { it.location }
            val coordinates = arrayListOf<LatLng>()

            // Only locations flagged onRoute and with both coordinates are drawn, in list order.
            onRouteLocations.filter { it.onRoute && it.location?.latitude != null && it.location?.longitude != null }.onEach {
                val latitude = it.location.latitude.toDouble()
                val longitude = it.location.longitude.toDouble()
                coordinates.add(LatLng(latitude, longitude))
            }

            // A new polyline is added on every call; earlier lines stay on the map until clearView
            // clears it.
            val polyline = map.addPolyline(PolylineOptions()
                    .width(5f)
                    .color(Color.RED))
            polyline.points = coordinates

            // LatLngBounds.build() throws on no points, hence the guard. The 80 is padding in
            // pixels. This overload uses the map view's own size, so the camera waits until the map
            // has loaded.
            if (coordinates.isNotEmpty()) {
                val bounds = LatLngBounds.builder()
                coordinates.onEach { bounds.include(it) }
                val finalBounds = bounds.build()

                map.setOnMapLoadedCallback {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(finalBounds, 80))
                }
            }

            map.uiSettings.isMapToolbarEnabled = false
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
            map.setOnMapClickListener { onItemClick?.invoke(routes[adapterPosition]) }
        }

        fun bindView(position: Int) {
            val route = routes[position]

            mapView.tag = this
            routeName.text = route.name
            // Stored before drawing so that, if the map is not ready yet, onMapReady later draws
            // this route and not the previously bound one.
            onRouteLocations = route.mapRouteLocations
            // Check if route.descriptionText is empty else show info button
            if(route.descriptionText.isEmpty())
                infoButton.visibility = View.GONE
            else
                infoButton.visibility = View.VISIBLE


            // Display RouteDetailFragment as a modal
            infoButton.setOnClickListener {
                val fragment = RouteDetailFragment()
                val bundle = Bundle()
                bundle.putSerializable("mapRoute", route)
                fragment.arguments = bundle

                (context as MainMenuActivity).supportFragmentManager.beginTransaction()
                        .replace(R.id.secondary_modal_container, fragment, "TAG_ROUTE_DETAIL")
                        .commit()
            }

            setMapLocation()
        }

        /**
         * Removes every overlay and turns off map tiles. It reads map directly, so calling it
         * before onMapReady has run throws because the lateinit field is still unset.
         */
        fun clearView()  {
            map
                    .apply {
                        clear()
                        mapType = GoogleMap.MAP_TYPE_NONE
                    }
        }

        override fun onMapReady(googleMap: GoogleMap) {
            // Initialises the Maps API so that CameraUpdateFactory, used in setMapLocation, works
            // when the first draw happens here.
            MapsInitializer.initialize(context)
            map = googleMap
            setMapLocation()
        }
    }
}
