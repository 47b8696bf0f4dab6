/*
 * Runs the game map screen through the fragment lifecycle. onCreate registers a local receiver for
 * geofence events. onCreateView re-attaches a reused SupportMapFragment and wires the controls,
 * and onMapReady stores the GoogleMap that every drawing method checks for null before use.
 * showCurrentMap, refreshPins, refreshUnlockView and updateCaptainStatus are package-visible entry
 * points that return early once the view binding is gone; refreshPins fans out to the task group
 * markers, team pins, route, child image map and map cycle. Location fixes arrive only between
 * onResume and onPause, and each one is kept for the recentre button and posted at most once a
 * minute on a pool thread. Pin taps, unlock screen results and geofence entries all end in
 * TaskGroupManager.unlockTaskGroup followed by a local broadcast announcing the change.
 */
package uk.co.ixbeza.app.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.MapCycleAdapter;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.MapRouteLocation;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.databinding.FragmentGameMapBinding;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.ui.pre_step.PasscodeActivity;
import uk.co.ixbeza.app.ui.pre_step.UnlockIRActivity;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.constants.Broadcasting;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.app.utils.constants.PrefsConstants;
import uk.co.ixbeza.app.utils.geofences.GeofenceErrorMessages;
import uk.co.ixbeza.app.utils.geofences.GeofenceUtils;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * The game's map. Map 0 (or none) is the outdoor Google map with task group pins, other teams'
 * pins, the chosen route, the player's location and geofences that unlock task groups on entry;
 * any other map is an image map shown by a child LicenseeMapFragment. Around the map sit the map
 * cycle, the map type, team pin and route controls, the sequenced hotspot unlock and the captain
 * warning.
 */
public class GameMapFragment extends BaseMapFragment implements MapCycleAdapter.MapCycleSelectedListener {

    /**
     * Request codes let onActivityResult tell the image recognition and passcode screens apart,
     * and let onRequestPermissionsResult ignore any request other than the location one.
     */
    private static final int IR_REQUEST_CODE = 1;
    private static final int PASSCODE_REQUEST_CODE = 2;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 3;
    /**
     * Fixes are requested every 10 s (at fastest every 5 s, half this) but posted at most once per
     * 60 s, so roughly every sixth fix is sent.
     */
    private static final long LOCATION_INTERVAL_MILLIS = 10_000;
    private static final long LOCATION_POST_INTERVAL_MILLIS = 60_000;

    private FragmentGameMapBinding binding;
    private SupportMapFragment supportMapFragment;
    /**
     * Set only in onMapReady and cleared in onDestroyView; every drawing method treats null as
     * "map not ready" and skips its Google map work.
     */
    private GoogleMap googleMap;
    private MapCycleAdapter mapCycleAdapter;
    /**
     * Rebuilt from scratch on every drawTeamPins call; onDestroyView only clears the list without
     * removing the markers.
     */
    private final List<Marker> teamMarkers = new ArrayList<>();
    private Polyline routePolyline;
    private SharedPreferences prefs;

    private FusedLocationProviderClient locationClient;
    private GeofencingClient geofencingClient;
    /**
     * Latest fix from the callback; while it is null the recentre button retries permission and
     * updates instead of moving the camera.
     */
    private android.location.Location lastLocation;
    /**
     * Zero makes the first fix post at once, because any current time minus zero exceeds the 60 s
     * gap.
     */
    private long lastLocationPostMillis = 0;
    /**
     * Keeps the permission prompt to a single ask; the recentre button resets it so the player can
     * be asked again.
     */
    private boolean locationPermissionRequested = false;

    /**
     * Delivered on the main looper (see startLocationUpdates) and only while updates are
     * requested, between onResume and onPause.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            onNewLocation(locationResult.getLastLocation());
        }
    };

    /** Geofence transitions, and Diagnostics' request to register the geofences again. */
    private final BroadcastReceiver geofenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action other than REDRAW_GEOFENCES is treated as a transition carrying the
            // triggered location ids in the "Geofences" string array extra.
            if (Broadcasting.REDRAW_GEOFENCES.equals(intent.getAction())) {
                registerGeofences();
            } else {
                unlockGeofencedTaskGroups(intent.getStringArrayExtra("Geofences"));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These prefs keep the chosen map type (see the map type toggle in setUpControls).
        prefs = requireActivity().getSharedPreferences(PrefsConstants.GLOBAL_SHARED_PREFS, Context.MODE_PRIVATE);
        setupPins();
        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        geofencingClient = LocationServices.getGeofencingClient(requireActivity());

        // Registered here and removed in onDestroy, so transitions are still handled while the
        // view is being recreated; the unlock path does not use the binding.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Broadcasting.REDRAW_GEOFENCES);
        // The category does not exclude intents that have none: an intent matches when each of its
        // own categories appears in the filter.
        filter.addAction("uk.co.ixbeza.app.geofence.ACTION_GEOFENCE_TRANSITION");
        filter.addCategory("uk.co.ixbeza.app.geofence.CATEGORY_LOCATION_SERVICES");
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(geofenceReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentGameMapBinding.inflate(inflater, container, false);
        // The map fragment is kept across view recreation and re-attached into the new container.
        // getMapAsync runs each time, and onMapReady ignores the callback if the view is already
        // gone.
        if (supportMapFragment == null) {
            supportMapFragment = SupportMapFragment.newInstance();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.googleMapViewGMFragment, supportMapFragment).commit();
        supportMapFragment.getMapAsync(this::onMapReady);

        // Controls are wired first because showCurrentMap and the draw methods read toggle states
        // such as teamPinToggle and routeVisibilityToggle.
        setUpControls();
        showCurrentMap();
        updateCaptainStatus();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts fixes on every resume and, once permission is held, registers the geofences
        // again.
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops fixes while the fragment is not resumed; geofences stay registered until
        // onDestroy.
        locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // The marker and polyline references belong to the previous map and are dropped here;
        // onMapReady and refreshPins fill them again for the new view.
        googleMap = null;
        teamMarkers.clear();
        locationMarkersHash.clear();
        routePolyline = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Geofences added in registerGeofences are removed through GeofenceUtils' pending intent,
        // so transitions stop once the fragment is destroyed.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(geofenceReceiver);
        geofencingClient.removeGeofences(GeofenceUtils.getGeofencePendingIntent(requireActivity()));
    }

    /** The info pin, shared with the image map so both draw information-only groups the same. */
    public Bitmap getInfoPinIcon() {
        return infoPinIcon;
    }

    /** Centres the outdoor map on the location. */
    public void panToLocation(Location location) {
        // Coordinates are stored as strings and parsed here. A null coordinate, or a map that is
        // not ready, leaves the camera where it is; zoom 17 matches the recentre button.
        if (googleMap != null && location.getLatitude() != null && location.getLongitude() != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())), 17));
        }
    }

    private void setUpControls() {
        StringTranslator st = StringTranslator.getInstance(getActivity());

        // With no fix or no map yet, a tap clears the asked-once flag and retries
        // startLocationUpdates, which prompts again if permission is still missing.
        binding.btnGoToMyLocation.setOnClickListener(v -> {
            if (lastLocation != null && googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17));
            } else {
                locationPermissionRequested = false;
                startLocationUpdates();
            }
        });

        // A saved choice wins; without one, the game's hybrid setting picks the default. For
        // example, a hybrid-enabled game with no saved value starts checked and hybrid.
        int defaultMapType = mGameManager.getCurrentGame().isHybridEnabled() ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL;
        binding.mapTypeToggle.setTextOn(st.localizedStringForKey(R.string.map_button_hybrid, "map_button_hybrid", null));
        binding.mapTypeToggle.setTextOff(st.localizedStringForKey(R.string.map_button_normal, "map_button_normal", null));
        binding.mapTypeToggle.setChecked(prefs.getInt(PrefsConstants.DEFAULT_MAP_TYPE, defaultMapType) == GoogleMap.MAP_TYPE_HYBRID);
        // The choice is saved even before the map is ready, because onMapReady later reads the
        // toggle's checked state.
        binding.mapTypeToggle.setOnClickListener(v -> {
            int mapType = binding.mapTypeToggle.isChecked() ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL;
            prefs.edit().putInt(PrefsConstants.DEFAULT_MAP_TYPE, mapType).apply();
            if (googleMap != null) {
                googleMap.setMapType(mapType);
            }
        });

        binding.teamPinToggle.setTextOn(st.localizedStringForKey(R.string.disable_team_pins, "disable_team_pins", null));
        binding.teamPinToggle.setTextOff(st.localizedStringForKey(R.string.enable_team_pins, "enable_team_pins", null));
        // Both toggles start on, so team pins and the route draw by default; their clicks only
        // redraw, and the draw methods read isChecked to decide what to show.
        binding.teamPinToggle.setChecked(true);
        binding.teamPinToggle.setOnClickListener(v -> drawTeamPins());

        binding.routeVisibilityToggle.setChecked(true);
        binding.routeVisibilityToggle.setOnClickListener(v -> drawRoute());
        // The activity handles route choice, and drawRoute picks up the result from
        // getCurrentRoute on the next refresh.
        binding.routeSelector.setOnClickListener(v -> ((MainMenuActivity) requireActivity()).showRouteSelector());

        // A tap on the label unlocks one sequenced group. The toggle acts as a counter button that
        // opens a confirmation to unlock all remaining groups.
        binding.unlockNextView.setOnClickListener(v -> mGameManager.unlockNextSequencedTaskGroupAndLocation());
        binding.unlockNextToggle.setOnClickListener(v -> {
            // Forced back off so the toggle keeps showing the remaining count rather than a
            // checked state.
            binding.unlockNextToggle.setChecked(false);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(st.localizedStringForKey(R.string.unlock_remaining_sequenced_hotspots_title, "unlock_remaining_sequenced_hotspots_title", null))
                    .setMessage(st.localizedStringForKey(R.string.unlock_remaining_sequenced_hotspots_message, "unlock_remaining_sequenced_hotspots_message", null))
                    .setPositiveButton(st.localizedStringForKey(R.string.unlock_remaining_sequenced_hotspots_action, "unlock_remaining_sequenced_hotspots_action", null), (dialog, which) -> {
                        // Unlocking all broadcasts TASK_GROUP_UPDATE here; the single-tap path
                        // above sends no broadcast itself.
                        mGameManager.unlockAllSequencedTaskGroupsAndLocations();
                        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent(Broadcasting.TASK_GROUP_UPDATE));
                    })
                    .setNegativeButton(st.localizedStringForKey(R.string.unlock_remaining_sequenced_hotspots_cancel, "unlock_remaining_sequenced_hotspots_cancel", null), null)
                    .show();
        });

        // The list of unlocked maps starts hidden. mapCycleToggle shows and hides it, and
        // mapSelected hides it again after a pick.
        mapCycleAdapter = new MapCycleAdapter(requireActivity(), this);
        binding.mapCycleRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.mapCycleRv.setAdapter(mapCycleAdapter);
        binding.mapCycleRv.setVisibility(View.GONE);
        binding.mapCycleToggle.setOnClickListener(v ->
                binding.mapCycleRv.setVisibility(binding.mapCycleRv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    /**
     * Shows the current map: the Google map and its controls for map 0 or none, otherwise the
     * image map for that map id (reloaded only when the id changed).
     */
    void showCurrentMap() {
        if (binding == null) {
            return;
        }
        // A map id of null or 0 means the outdoor Google map; any other id is an image map shown
        // in licenseeFragmentContainer.
        Integer mapId = mGameManager.getCurrentMapServerId();
        boolean outdoor = isOutdoorMap();
        int outdoorVisibility = outdoor ? View.VISIBLE : View.GONE;
        binding.googleMapViewGMFragment.setVisibility(outdoorVisibility);
        binding.licenseeFragmentContainer.setVisibility(outdoor ? View.GONE : View.VISIBLE);
        binding.btnGoToMyLocation.setVisibility(outdoorVisibility);
        binding.mapTypeToggle.setVisibility(outdoorVisibility);

        LicenseeMapFragment licenseeMapFragment = (LicenseeMapFragment) getChildFragmentManager().findFragmentByTag(Extras.LICENSEE_MAP_TAG);
        // Going outdoor removes the image map child. commitAllowingStateLoss lets this run even
        // after the activity state has been saved.
        if (outdoor) {
            if (licenseeMapFragment != null) {
                getChildFragmentManager().beginTransaction().remove(licenseeMapFragment).commitAllowingStateLoss();
            }
        } else if (licenseeMapFragment == null || licenseeMapFragment.getArguments() == null
                || licenseeMapFragment.getArguments().getInt("mapIdToLoad") != mapId) {
            // A new child is made only when none exists or its "mapIdToLoad" argument differs. For
            // example, moving from map 3 to map 5 replaces it, while showing map 3 again keeps it.
            // mapId is non-null here, because null counts as outdoor.
            LicenseeMapFragment mapFragment = new LicenseeMapFragment();
            Bundle args = new Bundle();
            args.putInt("mapIdToLoad", mapId);
            mapFragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.licenseeFragmentContainer, mapFragment, Extras.LICENSEE_MAP_TAG).commitAllowingStateLoss();
        }
        // Pins and the unlock controls depend on the current map, so both are refreshed after the
        // switch.
        refreshPins();
        refreshUnlockView();
    }

    private boolean isOutdoorMap() {
        Integer mapId = mGameManager.getCurrentMapServerId();
        return mapId == null || mapId == 0;
    }

    /** Redraws every pin, the route and the map cycle after game data changed. */
    void refreshPins() {
        if (binding == null) {
            return;
        }
        if (googleMap != null) {
            // Markers in locationMarkersHash need the Google map, but team pins and the route
            // still run without it so their controls get the right visibility.
            updateTaskGroupMarkers(googleMap, mGameManager.getCurrentPlayer().isManager());
        }
        drawTeamPins();
        drawRoute();
        // The image map child, when present, redraws its own pins from the same game data.
        LicenseeMapFragment licenseeMapFragment = (LicenseeMapFragment) getChildFragmentManager().findFragmentByTag(Extras.LICENSEE_MAP_TAG);
        if (licenseeMapFragment != null) {
            licenseeMapFragment.refreshMap();
        }
        refreshMapCycle();
    }

    private void onMapReady(GoogleMap map) {
        if (binding == null) {
            return;
        }
        googleMap = map;
        // The built-in compass, zoom buttons, map toolbar and indoor maps are turned off; the
        // fragment supplies its own recentre and map type buttons.
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setIndoorEnabled(false);
        // The map type comes from the toggle, which setUpControls already set from prefs.
        map.setMapType(binding.mapTypeToggle.isChecked() ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMarkerClickListener(this::onMarkerClick);
        // Shows the location dot if permission is already granted; startLocationUpdates calls this
        // again after a later grant.
        enableMyLocation();

        refreshPins();
        // Once tiles load, the camera fits every marker in locationMarkersHash with 50 px padding.
        // The googleMap check skips a callback for a map the fragment no longer holds, and an
        // empty set is skipped because bounds need at least one point.
        map.setOnMapLoadedCallback(() -> {
            if (googleMap == map && !locationMarkersHash.isEmpty()) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (Marker marker : locationMarkersHash.values()) {
                    builder.include(marker.getPosition());
                }
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
            }
        });
    }

    /**
     * Task group pins act like the image map's pins: a locked group opens its unlock screen (image
     * recognition, passcode, collectables) or unlocks on a tap when the game allows it, and an
     * unlocked group opens in the task list.
     */
    private boolean onMarkerClick(Marker marker) {
        // Task group markers carry their location id as an Integer tag, and team markers carry
        // none. Returning false leaves the tap to Google Maps' default handling.
        if (!(marker.getTag() instanceof Integer)) {
            // Team pins only show their name.
            return false;
        }
        int locationId = (Integer) marker.getTag();
        TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(getActivity(), locationId);
        // A missing or inactive group swallows the tap, so nothing else happens.
        if (taskGroup == null || !Boolean.TRUE.equals(taskGroup.getActive())) {
            return true;
        }
        StringTranslator st = StringTranslator.getInstance(getActivity());
        // Demo mode counts as running even when the game has not started or is paused.
        boolean running = mGameManager.getCurrentGame().isDemoMode() || (mGameManager.isGameStarted() && !mGameManager.isGamePaused());
        // An unlocked group opens even while the game is paused; only unlocking needs a running
        // game.
        if (!taskGroup.isLocked()) {
            mGameManager.setTaskGroupToOpen(taskGroup.getId());
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent(Broadcasting.TASK_GROUP_OPEN));
        } else if (!running) {
            Toast.makeText(getActivity(), st.localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", null), Toast.LENGTH_LONG).show();
        } else if (Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaIR()) || "Image Recognition".equals(taskGroup.getVisibilityType())) {
            Intent intent = new Intent(getActivity(), UnlockIRActivity.class);
            intent.putExtra(Extras.TASK_GROUP, taskGroup.getServerId());
            // Both screens return the group's server id in Extras.TASK_GROUP, and onActivityResult
            // performs the unlock.
            startActivityForResult(intent, IR_REQUEST_CODE);
        } else if ("Passcode".equals(taskGroup.getVisibilityType())) {
            Intent intent = new Intent(getActivity(), PasscodeActivity.class);
            intent.putExtra(Extras.TASK_GROUP, taskGroup.getServerId());
            startActivityForResult(intent, PASSCODE_REQUEST_CODE);
        } else if ("Collectables".equals(taskGroup.getVisibilityType())) {
            ((MainMenuActivity) requireActivity()).launchCollectablesUnlockScreen(taskGroup);
        } else if (mGameManager.getCurrentGame().isUnlockViaTapEnabled()) {
            // Unlocks by location id passed as a string, the same way the geofence path does.
            TaskGroupManager.unlockTaskGroup(getActivity(), "" + locationId);
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent(Broadcasting.TASK_GROUP_UPDATE));
        } else {
            Toast.makeText(getActivity(), st.localizedStringForKey(R.string.alert_hint_location_message, "alert_hint_location_message", null), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == IR_REQUEST_CODE || requestCode == PASSCODE_REQUEST_CODE) && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra gives server id 0, which is looked up like any other id. The group's
            // location is required because unlocking goes by location id.
            TaskGroup taskGroup = TaskGroupManager.getTaskGroupByServerId(getActivity(), data.getIntExtra(Extras.TASK_GROUP, 0));
            if (taskGroup != null && taskGroup.getLocation() != null) {
                TaskGroupManager.unlockTaskGroup(getActivity(), "" + taskGroup.getLocation().getId());
                // This path announces TASK_GROUP_ACTIVATED, not the TASK_GROUP_UPDATE sent by the
                // tap and geofence unlocks.
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent(Broadcasting.TASK_GROUP_ACTIVATED));
            }
        }
    }

    /**
     * Other teams' last known positions, while the toggle is on and team pins are allowed (always
     * for managers). Captains-only games show captains only; anonymous games show no names.
     */
    private void drawTeamPins() {
        // Old team markers are always removed first, so repeated calls never stack duplicate pins.
        for (Marker marker : teamMarkers) {
            marker.remove();
        }
        teamMarkers.clear();
        Player me = mGameManager.getCurrentPlayer();
        boolean allowed = mGameManager.isTeamPinsAllowed() || me.isManager();
        // Toggle visibility is set before the early return, so it is correct even while the map is
        // not ready or the toggle is off.
        binding.teamPinToggle.setVisibility(allowed && isOutdoorMap() ? View.VISIBLE : View.GONE);
        if (googleMap == null || !allowed || !binding.teamPinToggle.isChecked()) {
            return;
        }
        // Managers always see names, even in anonymous games.
        boolean anonymous = Boolean.TRUE.equals(mGameManager.getCurrentGame().getAnonymousTeamLocations()) && !me.isManager();
        for (Player player : mGameManager.getAllMappedPlayers()) {
            // Players without a valid location are skipped. In captains-only games every
            // non-captain is skipped too, for managers as well.
            if (!player.hasValidLocation() || (mGameManager.getCurrentGame().isTeamLocationsCaptainsOnly() && !player.isCaptain())) {
                continue;
            }
            // Stored coordinate strings are parsed for the position; a null title in anonymous
            // games leaves the marker without a name.
            teamMarkers.add(googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(player.getLatitude()), Double.parseDouble(player.getLongitude())))
                    .title(anonymous ? null : player.getName())));
            // The redraw flag is cleared only for players that were actually drawn.
            if (player.isRequiresRedraw()) {
                mGameManager.clearPlayerPinRedrawFlag(player);
            }
        }
    }

    /** The chosen route's on-route locations as a line, while its toggle is on. */
    private void drawRoute() {
        // The old line is removed on every call, so turning the toggle off or losing the route
        // clears it from the map.
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        MapRoute route = mGameManager.getCurrentRoute();
        boolean outdoor = isOutdoorMap();
        binding.routeSelector.setVisibility(outdoor && mGameManager.getCurrentGame().isRoutesEnabled() ? View.VISIBLE : View.GONE);
        // The selector shows the chosen route's name, or a prompt when no route is chosen.
        binding.routeSelector.setText(route != null ? route.getName()
                : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.route_prompt_text, "route_prompt_text", null));
        binding.routeVisibilityToggle.setVisibility(outdoor && route != null ? View.VISIBLE : View.GONE);
        if (googleMap == null || route == null || route.getMapRouteLocations() == null || !binding.routeVisibilityToggle.isChecked()) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        // Points follow the order of getMapRouteLocations and include only on-route entries with
        // both coordinates. If none qualify, an empty line is added and nothing shows.
        for (MapRouteLocation routeLocation : route.getMapRouteLocations()) {
            if (Boolean.TRUE.equals(routeLocation.getOnRoute()) && routeLocation.getLocation() != null
                    && routeLocation.getLocation().getLatitude() != null && routeLocation.getLocation().getLongitude() != null) {
                points.add(new LatLng(Double.parseDouble(routeLocation.getLocation().getLatitude()), Double.parseDouble(routeLocation.getLocation().getLongitude())));
            }
        }
        // A 5 px red line.
        routePolyline = googleMap.addPolyline(new PolylineOptions().width(5f).color(Color.RED));
        routePolyline.setPoints(points);
    }

    /**
     * The map cycle shows when more than one map is unlocked, with a red dot while another map
     * still has tasks.
     */
    private void refreshMapCycle() {
        // The adapter re-reads the unlocked maps before its count decides visibility. For example,
        // two unlocked maps show the cycle labelled "2", while one map hides it.
        mapCycleAdapter.updateUnlockedMaps();
        mapCycleAdapter.notifyDataSetChanged();
        int mapCount = mapCycleAdapter.getItemCount();
        binding.mapCycle.setVisibility(mapCount > 1 ? View.VISIBLE : View.GONE);
        binding.mapCount.setText(String.valueOf(mapCount));
        // The red dot is reset first, and each callback that reports tasks on another map turns it
        // back on. The binding check covers a callback arriving after the view is gone.
        binding.redIndicatorOtherTasks.setVisibility(View.GONE);
        Integer currentMap = mGameManager.getCurrentMapServerId();
        for (LicenseeMap map : mGameManager.getUnlockedMaps(mGameManager.getUnlockedMapIDs())) {
            // A null server id and a null current map both count as 0, the outdoor map, so the
            // current map is never checked against itself.
            Integer mapId = map.getServerId() != null ? map.getServerId() : 0;
            if (!mapId.equals(currentMap == null ? 0 : currentMap)) {
                TaskManager.getTaskCountForMap(getActivity(), mapId, taskCount -> {
                    if (taskCount > 0 && binding != null) {
                        binding.redIndicatorOtherTasks.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void mapSelected(int position, LicenseeMap map) {
        // A null server id selects map 0, the outdoor map; the activity's loadMap then applies the
        // change.
        mGameManager.setCurrentMap(map.getServerId() != null ? map.getServerId() : 0);
        binding.mapCycleRv.setVisibility(View.GONE);
        ((MainMenuActivity) requireActivity()).loadMap();
    }

    /**
     * The sequenced hotspot controls show while hotspots may be skipped and locked sequenced
     * groups remain on this map: a tap unlocks the next one, the toggle offers to unlock all.
     */
    void refreshUnlockView() {
        if (binding == null) {
            return;
        }
        // These are the locked sequenced groups left on the current map; a null or empty result
        // hides the controls.
        List<TaskGroup> remaining = TaskManager.getSequencedTaskGroupsForMap(getActivity(), mGameManager.getCurrentMapServerId());
        // Skipping needs sequenced hotspots enabled, then any of isSkipHotspotsAllowed, the game's
        // permit-skip setting or manager status, and at least one remaining group.
        boolean canSkip = mGameManager.getCurrentGame().isSequencedHotspotsEnabled()
                && (mGameManager.isSkipHotspotsAllowed() || mGameManager.getCurrentGame().isSequencedHotspotsPermitSkip() || mGameManager.getCurrentPlayer().isManager())
                && remaining != null && !remaining.isEmpty();
        binding.unlockNextView.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        binding.unlockNextToggle.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        if (canSkip) {
            binding.unlockNextTextView.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.unlock_tap_label, "unlock_tap_label", null));
            // The on and off texts are both the count, so the toggle shows, for example, "3"
            // whatever its state.
            binding.unlockNextToggle.setTextOn(String.valueOf(remaining.size()));
            binding.unlockNextToggle.setTextOff(String.valueOf(remaining.size()));
            binding.unlockNextToggle.setChecked(false);
        }
    }

    /** Warns a captains game's team that it has no captain yet. */
    void updateCaptainStatus() {
        if (binding == null) {
            return;
        }
        Player me = mGameManager.getCurrentPlayer();
        // The warning shows only in captains-enabled games, for a non-admin player with a tribe
        // whose tribe has no captain; a null current player hides it.
        boolean noCaptain = mGameManager.getCurrentGame().isCaptainsEnabled() && me != null && !me.isAdmin() && me.getTribe() != null
                && PlayerManager.getCaptainForTribe(getActivity(), me.getTribe().getServerId()) == null;
        binding.noCaptainWarning.setVisibility(noCaptain ? View.VISIBLE : View.GONE);
        binding.captainWarning.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.no_captain_status, "no_captain_status", null));
    }

    //region Location and geofences

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocationUpdates() {
        if (!hasLocationPermission()) {
            if (!locationPermissionRequested) {
                locationPermissionRequested = true;
                // onResume runs again after the system permission dialog closes, so the flag stops
                // a refusal from prompting on every resume. The answer arrives in
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
            return;
        }
        // High accuracy fixes every 10 s, accepted as often as every 5 s, delivered on the main
        // looper so onNewLocation can change fragment state directly.
        LocationRequest request = LocationRequest.create()
                .setInterval(LOCATION_INTERVAL_MILLIS)
                .setFastestInterval(LOCATION_INTERVAL_MILLIS / 2)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        enableMyLocation();
        // Geofences are registered each time updates start, which means on every resume that has
        // permission.
        registerGeofences();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }
        // The permission is checked again instead of reading grantResults. A grant restarts
        // updates, which also enables the dot and the geofences; a refusal shows a toast.
        if (hasLocationPermission()) {
            startLocationUpdates();
        } else {
            Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_location_permissions, "msg_location_permissions", null), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void enableMyLocation() {
        if (googleMap != null && hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Keeps the last fix for the recentre button and, at most once a minute, sends it to the server
     * so other teams and the game masters see this team on their maps.
     */
    private void onNewLocation(android.location.Location location) {
        if (location == null) {
            return;
        }
        lastLocation = location;
        // Every fix goes to mGameManager, including the ones that are not posted.
        mGameManager.setPreviousBestLocation(location);
        Player me = mGameManager.getCurrentPlayer();
        long now = System.currentTimeMillis();
        // Posting needs a player with an access token and at least 60 s since the last post. For
        // example, it posts at 0 s, skips a fix at 50 s and posts again at 60 s.
        if (me == null || me.getAccessToken() == null || now - lastLocationPostMillis < LOCATION_POST_INTERVAL_MILLIS) {
            return;
        }
        // The timestamp is taken before the request runs, so a failed post also waits a full
        // minute before the next attempt.
        lastLocationPostMillis = now;
        // The coordinates are written onto the current Player object itself, which is then sent in
        // the response body.
        me.setLatitude(String.valueOf(location.getLatitude()));
        me.setLongitude(String.valueOf(location.getLongitude()));
        ClientResponse response = new ClientResponse();
        response.setGameId(mGameManager.getCurrentGame().getServerId());
        response.setAuth_token(me.getAccessToken());
        response.setPlayer(me);
        // The blocking execute call runs on the pool thread, off the main thread. An IOException
        // is logged and not retried, and the server's reply is not read.
        ThreadManager.getThreadPoolInstance().execute(() -> {
            try {
                RESTClient.getClient().create(RESTService.class).postPlayerLocation(response).execute();
            } catch (IOException e) {
                WGLog.w("Posting the player location failed: " + e.getMessage(), LogCategory.NETWORK);
            }
        });
    }

    /** One geofence per outdoor location that has a task group. */
    @SuppressWarnings("MissingPermission")
    private void registerGeofences() {
        // Without permission, or with no outdoor locations, nothing is registered.
        if (!hasLocationPermission() || mGameManager.getAllOutdoorLocations() == null) {
            return;
        }
        List<Location> locations = new ArrayList<>();
        for (Location location : mGameManager.getAllOutdoorLocations()) {
            // Only locations that have a task group get a fence.
            if (TaskGroupManager.getTaskGroupByLocationId(getActivity(), location.getId()) != null) {
                locations.add(location);
            }
        }
        // A null request from GeofenceUtils means there is nothing to register.
        GeofencingRequest request = GeofenceUtils.buildGeofencingRequest(locations);
        if (request == null) {
            return;
        }
        // The application context is used because the failure listener may run after the fragment
        // is gone.
        Context context = requireActivity().getApplicationContext();
        // Failures are logged; an ApiException status code is turned into readable text by
        // GeofenceErrorMessages.
        geofencingClient.addGeofences(request, GeofenceUtils.getGeofencePendingIntent(context))
                .addOnFailureListener(e -> WGLog.e("Adding geofences failed: " + (e instanceof ApiException
                        ? GeofenceErrorMessages.getErrorString(context, ((ApiException) e).getStatusCode())
                        : e.getMessage()), LogCategory.GAME, e));
    }

    /**
     * Entering a geofence unlocks its task group when that group is active, locked only by
     * location and the game is running; the player gets the "tasks unlocked" card.
     */
    private void unlockGeofencedTaskGroups(String[] locationIds) {
        // Transitions without ids, or arriving when the fragment has no activity, are ignored.
        if (locationIds == null || getActivity() == null) {
            return;
        }
        boolean running = mGameManager.getCurrentGame().isDemoMode() || (mGameManager.isGameStarted() && !mGameManager.isGamePaused());
        boolean unlocked = false;
        for (String locationId : locationIds) {
            // Each id must parse as an int for the lookup, while unlockTaskGroup receives the
            // original string.
            TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(getActivity(), Integer.parseInt(locationId));
            // Only groups locked purely by location qualify. IR, passcode and collectables groups
            // still need their own screens, and inactive or already unlocked groups are left
            // alone.
            if (running && taskGroup != null && taskGroup.isLocked() && Boolean.TRUE.equals(taskGroup.getActive())
                    && !Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaIR()) && !"Image Recognition".equals(taskGroup.getVisibilityType())
                    && !"Passcode".equals(taskGroup.getVisibilityType()) && !"Collectables".equals(taskGroup.getVisibilityType())) {
                TaskGroupManager.unlockTaskGroup(getActivity(), locationId);
                unlocked = true;
            }
        }
        // A single prompt flag and a single broadcast cover all groups unlocked by this
        // transition, for example when two overlapping fences are entered at once.
        if (unlocked) {
            InGameEvents.setYouUnlockedTasksPromptRequired(true);
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent(Broadcasting.TASK_GROUP_UPDATE));
        }
    }

    //endregion
}
