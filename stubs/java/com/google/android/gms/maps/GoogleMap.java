// Stand-in for Google Maps' GoogleMap (play-services-maps): the map renderer needs Play
// services on a device, so this map draws nothing; it holds what the app puts on it (markers,
// polylines, camera, map type, padding, UI settings, listeners). The device's part, a user
// tapping the map or a marker, is the public perform* hooks; the get* hooks let a run see the
// map's contents.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Each added marker or polyline gets a callback that removes it from this map's list, which
 * getMarkers and getPolylines copy.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private LatLng cameraTarget = new LatLng(0, 0);
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {}

    public int getMapType() { return mapType; }

    public void setMapType(int mapType) { this.mapType = mapType; }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /**
     * Unlike Google Maps, this stub does not check location permission; Google Maps throws
     * SecurityException without it.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setIndoorEnabled(boolean enabled) { indoorEnabled = enabled; }

    public boolean isIndoorEnabled() { return indoorEnabled; }

    /**
     * Only the camera target is kept. Google Maps also applies the update's zoom, tilt and
     * bearing.
     */
    public void moveCamera(CameraUpdate update) { cameraTarget = update.target(); }

    /** Nothing is drawn, so the animation ends at once at its target. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        Marker[] made = new Marker[1];
        made[0] = new Marker(options, () -> markers.remove(made[0]));
        markers.add(made[0]);
        return made[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] made = new Polyline[1];
        made[0] = new Polyline(options, () -> polylines.remove(made[0]));
        polylines.add(made[0]);
        return made[0];
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    /** This map draws nothing, so it has loaded as soon as it is ready. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) { callback.onMapLoaded(); }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    /** Device hook: the user taps the map at this point. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /**
     * Device hook: the user taps this marker; returns whether the app's listener consumed it.
     * A tap not consumed centres the camera on the marker, as the map's default.
     */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        // Google Maps' default also opens the marker's info window, but this stub only moves the
        // camera.
        if (!consumed) cameraTarget = marker.getPosition();
        return consumed;
    }

    /** Hook: the markers now on the map. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    /** Hook: the polylines now on the map. */
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    /** Hook: the point the camera looks at (0,0 until the app moves it). */
    public LatLng getCameraTarget() { return cameraTarget; }

    /** Hook: left, top, right, bottom padding as last set. */
    public int[] getPadding() { return padding.clone(); }
}
