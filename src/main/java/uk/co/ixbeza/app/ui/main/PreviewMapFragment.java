/*
 * Shows a read-only preview of a game map inside the host PreviewActivity, using either a Google
 * map or an image-based CustomMap. onCreateView places a SupportMapFragment in the layout and
 * wires up the hybrid/normal toggle and the window insets. onActivityCreated then posts a task
 * that reads the host's mapToSet and passes it to setMap, which picks the visible view. For Google
 * maps that task also runs gameMapFragmentInit to configure the map, draw pins and fit the camera.
 * The googleMap and licenseeMap fields stay null until that posted task and the map callback have
 * run.
 */
package uk.co.ixbeza.app.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.Objects;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.ui.custom.CustomMap;
import uk.co.ixbeza.app.ui.join.PreviewActivity;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class PreviewMapFragment extends BaseMapFragment {

    /**
     * Set only when the async callback in gameMapFragmentInit fires; the toggle listener fetches
     * its own map instance instead of reading this field.
     */
    private GoogleMap googleMap;
    private SupportMapFragment supportMapFragment;
    /**
     * The map last passed to setMap; the posted task in onActivityCreated checks it to decide
     * whether Google map setup is needed.
     */
    private LicenseeMap licenseeMap;

    CustomMap customMap;
    ToggleButton mapTypeToggle;

    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        getFragmentManager();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_preview_map, container, false);
        // Reuses the existing map fragment when the view is recreated, so setMap and
        // gameMapFragmentInit keep working with the same instance.
        if (supportMapFragment == null) {
            supportMapFragment = SupportMapFragment.newInstance();
        }

        getChildFragmentManager().beginTransaction().replace(R.id.googleMapViewPMFragment, supportMapFragment).commit();

        mapTypeToggle = view.findViewById(R.id.mapTypeToggle);
        customMap = view.findViewById(R.id.custom_map);

        mapTypeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Uses getMapAsync rather than the googleMap field, so the toggle works even
                // before gameMapFragmentInit has stored the map.
                supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        ToggleButton t = (ToggleButton) view;
                        if( t.isChecked() ) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        } else {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                });
            }

        });

        applyWindowInsetsToPreviewMap(view);

        return view;
    }

    private void applyWindowInsetsToPreviewMap(View root) {
        View mapView = root.findViewById(R.id.googleMapViewPMFragment);
        if (mapView != null) {
            // A listener that returns the insets untouched replaces the view's default inset
            // handling, so the map surfaces are not padded and can draw behind the system bars.
            ViewCompat.setOnApplyWindowInsetsListener(mapView, (v, insets) -> insets);
        }
        if (customMap != null) {
            ViewCompat.setOnApplyWindowInsetsListener(customMap, (v, insets) -> insets);
        }
        if (mapTypeToggle != null) {
            ViewGroup.MarginLayoutParams toggleMarginLp =
                    (ViewGroup.MarginLayoutParams) mapTypeToggle.getLayoutParams();
            // The layout margin is captured once, outside the listener, so each inset dispatch
            // recomputes from it instead of adding up; with a 16 px layout margin and a 48 px
            // bottom bar the toggle always ends at 64 px.
            int initialToggleMarginBottom = toggleMarginLp != null ? toggleMarginLp.bottomMargin : 0;
            ViewCompat.setOnApplyWindowInsetsListener(mapTypeToggle, (v, insets) -> {
                Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                if (lp != null) {
                    lp.bottomMargin = initialToggleMarginBottom + sb.bottom;
                    v.setLayoutParams(lp);
                }
                return insets;
            });
        }
    }

    /**
     * Chooses which map view is visible, so customMap and mapTypeToggle must already be bound by
     * onCreateView. For an image map the toggle is hidden, because map types only apply to the
     * Google map. The image is loaded from the cached file at game/ followed by the map's S3 key,
     * and Objects.requireNonNull turns a missing cache file into a NullPointerException.
     */
    public void setMap( LicenseeMap map ){
        licenseeMap = map;
        if( map.isGoogleMap() ) {
            getChildFragmentManager().beginTransaction().show(supportMapFragment);
            customMap.setVisibility(View.GONE);
        } else {
            getChildFragmentManager().beginTransaction().hide(supportMapFragment);
            customMap.setVisibility(View.VISIBLE);
            mapTypeToggle.setVisibility(View.GONE);
            customMap.setShowAll(true);
            customMap.invalidate();
            customMap.setCurrentMap(map);

            String filePath  = "game/" + map.getMap().getS3Key();
            customMap.setImage(ImageSource.uri(Objects.requireNonNull(FileUtils.sdCacheFile(getActivity(), filePath)).getPath()));
        }
    }

    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // Posting to the toggle delays the work until the view is attached. The cast means the
        // host must be a PreviewActivity that exposes mapToSet.
        mapTypeToggle.post(new Runnable() {
            public void run() {
                setMap( ((PreviewActivity) requireActivity()).mapToSet );
                if (licenseeMap != null) {
                    if( licenseeMap.isGoogleMap() ) gameMapFragmentInit();
                }
                // The preview notice is shown for both kinds of map.
                Toast.makeText(activity, StringTranslator.getInstance(PreviewMapFragment.this.getActivity()).localizedStringForKey(R.string.preview_notice, "preview_notice", null), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void gameMapFragmentInit() {
        // The map callback is asynchronous and uses resources and the host activity, so setup is
        // skipped once the fragment is no longer attached.
        if (!isAdded() || isDetached()) return;

        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;

                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setCompassEnabled(false);
                uiSettings.setRotateGesturesEnabled(true);
                uiSettings.setZoomControlsEnabled(false);

                // Converts a 65 dp bottom padding to pixels, adding 0.5 before truncating so the
                // result rounds; at density 2.75 that is 178.75 + 0.5 = 179.25, giving 179 px.
                final float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (65 * scale + 0.5f);

                googleMap.setPadding(0, 0, 0, pixels);
                googleMap.setIndoorEnabled(false);

                // Checks the toggle to match the initial hybrid type, so the next click switches
                // the map to normal.
                if (mGameManager.getCurrentGame().isHybridEnabled()) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    mapTypeToggle.setChecked(true);
                }

                setupPins();

                updateTaskGroupMarkers(googleMap, ((PreviewActivity) requireActivity()).isGamesMaster());

                // With no location markers the camera is left alone, since
                // LatLngBounds.Builder.build throws when no point has been included.
                if (!locationMarkersHash.isEmpty()) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : locationMarkersHash.values()) {
                        builder.include(marker.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    // The bounds-based camera move waits until the map has loaded and its size is
                    // known; 25 is the edge padding in pixels.
                    googleMap.setOnMapLoadedCallback(() -> {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 25));
                    });
                }
            }
        });
    }


}
