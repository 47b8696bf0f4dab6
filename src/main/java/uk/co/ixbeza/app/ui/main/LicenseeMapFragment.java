/*
 * Shows one indoor map image in a zoomable map view, with an optional mini-map whose rectangle
 * follows the visible part of the image, and turns taps on map pins into unlock or open actions
 * for task groups. onStart reads a server id from the arguments, looks the map up on a background
 * thread and posts loadExternalMapOrHideFragment to the UI thread. That method shows the cached
 * image or re-downloads it, then refreshes pins and installs the tap handler. The view's listeners
 * store image size, window size and zoom in fields that both the mini-map maths and the pin hit
 * tests read. Unlock results come back through onActivityResult and local broadcasts, and a
 * receiver that lives from onCreate to onDestroy redraws the map on each one.
 */
package uk.co.ixbeza.app.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Objects;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.custom.CustomMap;
import uk.co.ixbeza.app.ui.pre_step.PasscodeActivity;
import uk.co.ixbeza.app.ui.pre_step.UnlockIRActivity;
import uk.co.ixbeza.app.utils.AssetResolver;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;
import uk.co.ixbeza.app.utils.models.TaskGroupCustomPin;

/**
 * Expects an int argument "mapIdToLoad"; without arguments onStart only logs a warning and no map
 * is loaded.
 */
public class LicenseeMapFragment extends Fragment {

    private static final String TAG = "LicenseeMapFragment";
    /**
     * onActivityResult handles this request code and PASSCODE_REQUEST_CODE the same way: both
     * unlock the returned task group on RESULT_OK.
     */
    private final int IR_REQUEST_CODE = 1;
    protected final int PASSCODE_REQUEST_CODE = 2;

    /**
     * Read again from the arguments on every onStart, so the map lookup reruns each time the
     * fragment starts.
     */
    int mapIdToLoad;
    GameManager mGameManager;

    CustomMap customMap;
    /**
     * The map last accepted by loadExternalMapOrHideFragment. It is null after a hide, the retry
     * button reloads it, and the reload skip test compares its server id.
     */
    LicenseeMap currentMap;

    RelativeLayout miniMapView;
    ImageView miniMapImage;
    ImageView miniMapWindowIndicator;
    ProgressBar mapLoadingSpinner;
    LinearLayout mapErrorView;

    /**
     * Mini-map pixels per source-image pixel. setMiniMapIndicator sets it and setNewPosition
     * reuses it, so it stays 0 until the indicator has been sized once.
     */
    float miniMapScale;
    /**
     * View pixels per source pixel, as last reported by the map view. updateImageVariables writes
     * it together with the four size fields below, and the pin hit test reads all five.
     */
    float currentZoom;
    int imageHeight;
    int imageWidth;
    int windowWidth;
    int windowHeight;

    /**
     * Source coordinates of the visible window's top-left corner, as last computed by
     * setNewPosition.
     */
    PointF topLeftSourcePoint;

    BroadcastReceiver unlockReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(getActivity());
        // The receiver only forces a redraw. The null check covers broadcasts that arrive after
        // onCreate but before onCreateView has set the view field.
        unlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (customMap != null) {
                    customMap.invalidate();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED");
        intentFilter.addAction("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");
        // Registered in onCreate and removed in onDestroy, so the receiver outlives any single
        // view and keeps running while the view is recreated.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(unlockReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_licensee_map, container, false);
        customMap = rootView.findViewById(R.id.custom_map);
        miniMapView = rootView.findViewById(R.id.miniMapView);
        miniMapImage = rootView.findViewById(R.id.miniMap);
        miniMapWindowIndicator = rootView.findViewById(R.id.miniMapWindowIndicator);
        mapLoadingSpinner = rootView.findViewById(R.id.mapLoadingSpinner);
        mapErrorView = rootView.findViewById(R.id.mapErrorView);
        Button retryButton = rootView.findViewById(R.id.mapRetryButton);
        // Retry hides the error card and reruns the load with the same map. If currentMap is null,
        // the tap only hides the card.
        retryButton.setOnClickListener(v -> {
            mapErrorView.setVisibility(View.GONE);
            if (currentMap != null) {
                loadExternalMapOrHideFragment(currentMap);
            }
        });
        // Zoom is always stored, because the pin hit test uses it. Moving and resizing the
        // mini-map indicator only happens when the game enables indoor map preview.
        customMap.setOnStateChangedListener(new SubsamplingScaleImageView.DefaultOnStateChangedListener() {
            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                super.onCenterChanged(newCenter, origin);
                if (mGameManager.getCurrentGame().isIndoorMapPreviewEnabled()) {
                    setNewPosition(newCenter);
                }
            }

            @Override
            public void onScaleChanged(float newScale, int origin) {
                super.onScaleChanged(newScale, origin);
                // Only the zoom changes here; the image and window sizes are passed back in from
                // the fields unchanged.
                updateImageVariables(imageHeight, imageWidth, windowHeight, windowWidth, newScale);
                if (mGameManager.getCurrentGame().isIndoorMapPreviewEnabled()) {
                    setMiniMapIndicator();
                }
            }
        });
        // Fires once the view knows the image and window sizes. This is the first point where the
        // mini-map can be sized, so it is only made visible here.
        customMap.setImageDimensionsListener(new CustomMap.ImageDimensionsListener() {
            @Override
            public void onHeightsWidthsAndZoomSet(int iHeight, int iWidth, int wHeight, int wWidth, float newScale) {
                updateImageVariables(iHeight, iWidth, wHeight, wWidth, newScale);
                if (mGameManager.getCurrentGame().isIndoorMapPreviewEnabled()) {
                    setMiniMapIndicator();
                    miniMapView.setVisibility(View.VISIBLE);
                }
            }
        });
        applyWindowInsetsToLicenseeMap(rootView);
        return rootView;
    }

    private void applyWindowInsetsToLicenseeMap(View rootView) {
        // Setting a listener that returns the insets untouched replaces the map view's own inset
        // handling, so the map is not padded for system bars.
        if (customMap != null) {
            ViewCompat.setOnApplyWindowInsetsListener(customMap, (v, insets) -> insets);
        }
        if (miniMapView != null) {
            ViewGroup.MarginLayoutParams miniLp = (ViewGroup.MarginLayoutParams) miniMapView.getLayoutParams();
            // The margin from the layout is captured once, so each inset pass sets margin to
            // original plus bar height. For example 16 + 48 = 64 px every time, not 112 on a
            // second pass.
            int originalBottom = miniLp != null ? miniLp.bottomMargin : 0;
            ViewCompat.setOnApplyWindowInsetsListener(miniMapView, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                if (lp != null) {
                    lp.bottomMargin = originalBottom + bars.bottom;
                    v.setLayoutParams(lp);
                }
                return insets;
            });
        }
    }

    private void updateImageVariables(int iHeight, int iWidth, int wHeight, int wWidth, float newScale) {
        imageHeight = iHeight;
        imageWidth = iWidth;
        windowHeight = wHeight;
        windowWidth = wWidth;
        currentZoom = newScale;
    }

    /**
     * Relies on updateImageVariables having run with a non-zero image width and zoom. It sizes the
     * mini-map image and the window indicator; setNewPosition places the indicator.
     */
    private void setMiniMapIndicator() {
        if (getActivity() == null) {
            return;
        }

        // Get device width mini map should be
        int width = CommonUtils.isPhone(getActivity()) ? CommonUtils.dpToPx(getActivity(), 75) : CommonUtils.dpToPx(getActivity(), 100);

        // Example: 75 dp at density 2 is 150 px. A 3000 px wide image gives a scale of 0.05, and a
        // 2000 px tall image then gives a mini-map height of 100.
        miniMapScale = (float) width / (float) imageWidth;

        int height = Math.round(miniMapScale * imageHeight);

        RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // These margins are raw pixels, not dp, so they look different on screens of different
        // density.
        indicatorLayoutParams.setMargins(24, 0, 0, 40);
        indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorLayoutParams.width = width;
        indicatorLayoutParams.height = height;
        miniMapImage.setLayoutParams(indicatorLayoutParams);

        // The image's on-screen size at the current zoom. The visible fraction on each axis is
        // capped at 1, so the indicator never grows past the mini-map. Example: window 1080 wide,
        // image 3000 at zoom 0.5 gives 1080/1500 = 0.72, or 108 of 150 px.
        float trueHeight = imageHeight * currentZoom;
        float trueWidth = imageWidth * currentZoom;
        float indicatorHeightPercent = windowHeight / trueHeight > 1 ? 1 : windowHeight / trueHeight;
        float indicatorWidthPercent = windowWidth / trueWidth > 1 ? 1 : windowWidth / trueWidth;
        int indicatorHeight = Math.round(indicatorHeightPercent * height);
        int indicatorWidth = Math.round(indicatorWidthPercent * width);

        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchored to the mini-map's top-left corner; setNewPosition then shifts it with setX and
        // setY.
        indicatorParams.addRule(RelativeLayout.ALIGN_TOP, miniMapImage.getId());
        indicatorParams.addRule(RelativeLayout.ALIGN_LEFT, miniMapImage.getId());
        indicatorParams.width = indicatorWidth;
        indicatorParams.height = indicatorHeight;
        miniMapWindowIndicator.setLayoutParams(indicatorParams);
    }

    /**
     * Turns the view centre in source coordinates into the window's top-left by subtracting half
     * the window size in source pixels. Example: centre x 1500, window 1080, zoom 0.5 gives 1500 -
     * 1080 = 420, which is 21 px into a mini-map at scale 0.05.
     */
    private void setNewPosition(PointF sCenter) {
        PointF sourceTopLeft = new PointF();
        sourceTopLeft.x = sCenter.x - windowWidth / currentZoom / 2;
        // This can go negative when the window is larger than the zoomed image, which puts the
        // indicator above or left of the mini-map origin.
        sourceTopLeft.y = sCenter.y - windowHeight / currentZoom / 2;
        topLeftSourcePoint = sourceTopLeft;
        PointF newPoint = new PointF();
        // Uses the miniMapScale from the last setMiniMapIndicator; before that the scale is 0, so
        // the indicator stays at the mini-map's origin.
        newPoint.x = miniMapImage.getX() + sourceTopLeft.x * miniMapScale;
        newPoint.y = miniMapImage.getY() + sourceTopLeft.y * miniMapScale;

        miniMapWindowIndicator.setX(newPoint.x);
        miniMapWindowIndicator.setY(newPoint.y);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            mapIdToLoad = getArguments().getInt("mapIdToLoad");
            WGLog.d("LicenseeMap onStart: loading map with serverId=" + mapIdToLoad, LogCategory.UI);

            // The lookup runs off the UI thread. Its result is handed back through customMap.post,
            // or runOnUiThread when there is no view, and isAdded is checked again there because
            // the fragment may have been detached meanwhile.
            new Thread(() -> {
                final LicenseeMap licenseeMap = mGameManager.getLicenseeMapForServerId(mapIdToLoad);
                if (licenseeMap != null) {
                    WGLog.d("LicenseeMap found: name=" + licenseeMap.getName() 
                        + " serverId=" + licenseeMap.getServerId()
                        + " hasAsset=" + (licenseeMap.getMap() != null)
                        + " assetS3Key=" + (licenseeMap.getMap() != null ? licenseeMap.getMap().getS3Key() : "null")
                        + " assetDownloaded=" + (licenseeMap.getMap() != null ? licenseeMap.getMap().isDownloaded() : "N/A"),
                        LogCategory.UI);
                    if (customMap != null) {
                        customMap.post(() -> {
                            if (!isAdded()) return;
                            loadExternalMapOrHideFragment(licenseeMap);
                        });
                    } else if (isAdded()) {
                        requireActivity().runOnUiThread(() -> {
                            if (!isAdded()) return;
                            loadExternalMapOrHideFragment(licenseeMap);
                        });
                    }
                } else {
                    // A missing map is only logged; the fragment is not hidden and currentMap
                    // keeps its old value.
                    WGLog.w("LicenseeMap: no LicenseeMap found for serverId=" + mapIdToLoad, LogCategory.UI);
                }
            }).start();
        } else {
            WGLog.w("LicenseeMap onStart: no arguments provided", LogCategory.UI);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager.getInstance returns one process-wide instance, so unregistering
        // through this activity reaches the same manager used in onCreate.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(unlockReceiver);
    }

    /**
     * Same refresh that a load ends with: redraw pins, share the info pin icon, then install a
     * fresh tap handler. It does nothing before onCreateView.
     */
    void refreshMap() {
        if (customMap != null) {
            customMap.updateTaskGroups();
            applyInfoPinFromMapFragment();
            setupCustomMapListeners();
        }
    }

    /**
     * Gets the info pin icon from GameMapFragment and applies it to this custom map,
     * so that both maps use the same info pin icon.
     */
    private void applyInfoPinFromMapFragment() {
        if (customMap == null || getActivity() == null) {
            return;
        }
        // The icon is copied only when the fragment with this tag is a GameMapFragment and has an
        // icon; otherwise the custom map keeps its current icon.
        androidx.fragment.app.Fragment gameMapFragment = getActivity().getSupportFragmentManager()
            .findFragmentByTag("TAG_MAP_FRAGMENT");
        if (gameMapFragment instanceof GameMapFragment) {
            android.graphics.Bitmap infoPinIcon = ((GameMapFragment) gameMapFragment).getInfoPinIcon();
            if (infoPinIcon != null) {
                customMap.setInfoPinIcon(infoPinIcon);
            }
        }
    }

    /**
     * Loads the given licensee map into the CustomMap view. The map image is taken
     * from the local cache; if it is missing there it is downloaded again and shown
     * once available. When no valid map is given the fragment is hidden instead.
     *
     * @param licenseeMap the licensee map to load
     */
    void loadExternalMapOrHideFragment(LicenseeMap licenseeMap) {
        // A server id of 0 counts as no map. Hiding clears currentMap, sets the view to GONE and
        // tells the game manager the current map is 0.
        if (licenseeMap == null || licenseeMap.getServerId() == 0) {
            WGLog.d("loadExternalMap: no valid licenseeMap, hiding fragment (map=" + (licenseeMap != null ? "serverId=" + licenseeMap.getServerId() : "null") + ")", LogCategory.UI);
            this.currentMap = null;
            if (getView() != null) {
                getView().setVisibility(View.GONE);
            }
            mGameManager.setCurrentMap(0);
            return;
        }

        WGLog.d("loadExternalMap: loading map serverId=" + licenseeMap.getServerId(), LogCategory.UI);

        // Make the fragment visible before loading the image.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }

        // A reload is skipped only when the same server id is already current and its cached file
        // exists. The skip returns before pins and listeners refresh, so callers that need that
        // use refreshMap.
        if (customMap != null
            && currentMap != null
            && currentMap.getServerId().equals(licenseeMap.getServerId())
            && licenseeMap.getMap() != null
            && licenseeMap.getMap().getS3Key() != null
            && FileUtils.sdCacheFile(getActivity(), "game/" + licenseeMap.getMap().getS3Key()).exists()) {
            WGLog.d("loadExternalMap: map already loaded, skipping (serverId=" + licenseeMap.getServerId() + ")", LogCategory.UI);
            return;
        }

        // Stored before the image loads, so the retry button and the download callback both work
        // on this map.
        this.currentMap = licenseeMap;
        if (customMap != null) {
            customMap.invalidate();
            customMap.setCurrentMap(currentMap);

            if (licenseeMap.getMap() == null) {
                WGLog.e("loadExternalMap: LicenseeMap asset is NULL for serverId=" + licenseeMap.getServerId(), LogCategory.UI);
            } else {
                String s3Key = licenseeMap.getMap().getS3Key();
                if (s3Key == null) {
                    WGLog.e("loadExternalMap: LicenseeMap asset s3Key is NULL for serverId=" + licenseeMap.getServerId(), LogCategory.UI);
                } else {
                    String assetCachePath = "game/" + s3Key;
                    File file = FileUtils.sdCacheFile(getActivity(), assetCachePath);
                    // A zero-length file is treated as missing and goes to the re-download path.
                    if (file != null && file.exists() && file.length() > 0) {
                        String imagePath = file.getPath();
                        WGLog.d("loadExternalMap: loading from path=" + imagePath + " size=" + file.length() + " bytes", LogCategory.UI);
                        customMap.setImage(ImageSource.uri(imagePath));
                        // The main view reads the file through its image source, while the
                        // mini-map decodes the whole file into a single bitmap.
                        miniMapImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    } else {
                        WGLog.w("loadExternalMap: file missing for s3Key=" + s3Key + ", attempting re-download", LogCategory.UI);
                        // Show a spinner while the asset re-downloads, then render it once ready.
                        if (mapLoadingSpinner != null) {
                            mapLoadingSpinner.setVisibility(View.VISIBLE);
                        }
                        // The download is asynchronous. The pin refresh after this block runs at
                        // once, before the image arrives, and onResolved repeats that refresh once
                        // the file is ready.
                        AssetResolver.resolveOrDownloadAsync(getActivity(), assetCachePath, s3Key, "game", new AssetResolver.Callback() {
                            @Override
                            public void onResolved(File file) {
                                if (mapLoadingSpinner != null) {
                                    mapLoadingSpinner.setVisibility(View.GONE);
                                }
                                // The spinner is hidden before this check, so it also disappears
                                // when the result arrives after the fragment was detached.
                                if (customMap == null || !isAdded()) return;
                                String imagePath = file.getPath();
                                WGLog.i("loadExternalMap: re-download succeeded, loading from " + imagePath, LogCategory.UI);
                                // Free the previous image before loading the new one.
                                customMap.recycle();
                                // The current map is set again after recycle, in the same order as
                                // the cached path: map first, then image.
                                customMap.setCurrentMap(currentMap);
                                customMap.setImage(ImageSource.uri(imagePath));
                                miniMapImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                                customMap.updateTaskGroups();
                                applyInfoPinFromMapFragment();
                                setupCustomMapListeners();
                            }
                            @Override
                            public void onFailed(Exception e) {
                                if (mapLoadingSpinner != null) {
                                    mapLoadingSpinner.setVisibility(View.GONE);
                                }
                                // currentMap is left in place on failure, so the error card's
                                // retry button reloads this same map.
                                WGLog.e("loadExternalMap: re-download failed for s3Key=" + s3Key, LogCategory.UI, e);
                                // Show the "couldn't load map" card with retry button.
                                if (isAdded() && mapErrorView != null) {
                                    mapErrorView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
            // Runs for every path with a view, including a null asset or key, so pins and the tap
            // handler are set up even when no image can be shown.
            customMap.updateTaskGroups();
            applyInfoPinFromMapFragment();
            setupCustomMapListeners();
        } else {
            WGLog.w("loadExternalMap: customMap view is null, cannot load image", LogCategory.UI);
        }
    }

    /**
     * Sends the task group's server id as "TASK_GROUP". onActivityResult reads the same extra back
     * to find the group to unlock.
     */
    private void launchIR(TaskGroup taskGroup) {
        Intent IRIntent = new Intent(getActivity(), UnlockIRActivity.class);
        IRIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
        startActivityForResult(IRIntent, IR_REQUEST_CODE);
    }

    private void launchPasscode(TaskGroup taskGroup) {
        // Any failure to build or start the passcode screen is reported to Crashlytics instead of
        // crashing the tap handler.
        try {
            Intent passcodeIntent = new Intent(getActivity(), PasscodeActivity.class);
            passcodeIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
            startActivityForResult(passcodeIntent, PASSCODE_REQUEST_CODE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from either unlock screen is handled; the result intent must carry
        // "TASK_GROUP", and 0 is read when it is absent.
        if ((requestCode == IR_REQUEST_CODE || requestCode == PASSCODE_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {

            int taskGroupId = data.getIntExtra("TASK_GROUP", 0);
            // requireNonNull throws a NullPointerException when no task group has that server id.
            TaskGroup taskGroup = Objects.requireNonNull(TaskGroupManager.getTaskGroupByServerId(getActivity(), taskGroupId));
            // The unlock is keyed by the task group's location id, passed as a string.
            TaskGroupManager.unlockTaskGroup(getActivity(), "" + taskGroup.getLocation().getId());

            // This action is one the receiver from onCreate listens for, so the broadcast also
            // makes this map redraw.
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call builds a new GestureDetector and replaces the view's touch listener, so repeated
     * refreshes leave only one tap handler.
     */
    private void setupCustomMapListeners() {
        GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps are ignored until the view is ready, and viewToSourceCoord may still return
                // null, which the next line guards against.
                if (customMap.isReady() && getActivity() != null) {
                    PointF sourceCoord = customMap.viewToSourceCoord(e.getX(), e.getY());
                    if (sourceCoord != null && mGameManager.getAllLocationsForMap() != null) {
                        // Locations are tested in list order. The first hit that matches an action
                        // returns, so where pins overlap the earlier location wins.
                        for (Location location : mGameManager.getAllLocationsForMap()) {
                            TaskGroup taskGroup = TaskGroupManager
                                .getTaskGroupByLocationId(getActivity(), location.getId());
                            // Because && binds tighter than ||, this branch takes a task group
                            // that has tasks, or an empty one whose visibility type is
                            // "Collectables". Any other case, including a null task group, goes to
                            // the sequenced-location branch.
                            if (taskGroup != null && !taskGroup.getTasks().isEmpty() || taskGroup != null && taskGroup.getTasks().isEmpty() && taskGroup.getVisibilityType().equals("Collectables")) {
                                // Completed task groups get no hit test, so taps on their pins do
                                // nothing.
                                if (!taskGroup.getComplete()) {
                                    Bitmap bitmap;
                                    // The bitmap is chosen only to measure the pin for the hit
                                    // test. The base icon depends on lock state and the IR
                                    // criteria, then start or finish hotspots, or a custom pin
                                    // matching this group's server id, override it.
                                    if (taskGroup.isLocked() && ((taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR()) || (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition")))) {
                                        bitmap = customMap.scanPinIcon;
                                    } else if (taskGroup.isLocked()) {
                                        bitmap = customMap.lockedPinIcon;
                                    } else {
                                        bitmap = customMap.unlockedPinIcon;
                                    }

                                    boolean foundCustomPin = false;

                                    if (mGameManager.isElectedStartHotspot(taskGroup)) {
                                        bitmap = customMap.startPinIcon;
                                    } else if (mGameManager.isElectedFinishHotspot(taskGroup)) {
                                        bitmap = customMap.finishPinIcon;
                                    } else if (taskGroup.getCustomPin() != null) {
                                        for (TaskGroupCustomPin customPin : customMap.getCustomPins()) {
                                            if (customPin.getTaskGroupId() != null && customPin.getTaskGroupId().equals(taskGroup.getServerId())) {
                                                bitmap = customPin.getBitmap();
                                                foundCustomPin = true;
                                                break;
                                            }
                                        }
                                    }

                                    float scale = customMap.getScale();
                                    float density = getResources().getDisplayMetrics().density;
                                    // Falls back to the locked icon when the chosen icon or custom
                                    // pin bitmap is null.
                                    if (bitmap == null) {
                                        bitmap = customMap.lockedPinIcon;
                                    }
                                    // The pin is scaled by its longer side to size * scale /
                                    // density. Example: a 96 px icon at scale 0.5 and density 2
                                    // gives 24 px.
                                    int size = bitmap.getHeight() >= bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
                                    Bitmap scaledBitmap = CustomMap.getScaledDownBitmap(bitmap, (int) (size * scale / density), true);
                                    int pinHeight = scaledBitmap.getHeight();
                                    int pinWidth = scaledBitmap.getWidth();

                                    // The hit test uses the stored image, window and zoom values,
                                    // so it depends on the view listeners having reported them.
                                    if (location.doesIntesectWith(sourceCoord, pinWidth, pinHeight, imageHeight, imageWidth, windowHeight, windowWidth, currentZoom, foundCustomPin)) {
                                        // Action order: IR unlock first, where the IR criteria
                                        // flag alone is enough without the active flag, then
                                        // passcode, then collectables, then other locked active
                                        // groups unlock at once, and unlocked active groups open.
                                        if (taskGroup.isLocked() && ((taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR()) || (taskGroup.getActive() && taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition")))) {
                                            // With skip scanning on, a dialog that cannot be
                                            // dismissed offers to scan or to unlock directly.
                                            if (mGameManager.getCurrentGame().isSkipScanningEnabled()) {
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                                alertDialogBuilder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_attention_title, "alert_attention_title", null))
                                                    .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_ar_ir_unlock_message, "alert_ar_ir_unlock_message", null))
                                                    .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_scan, "button_scan", null), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            launchIR(taskGroup);
                                                        }
                                                    })
                                                    .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_demo_mode_unlock, "button_demo_mode_unlock", null), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            TaskGroupManager.unlockTaskGroup(getActivity(), "" + location.getId());
                                                            // The direct unlock also clears the game manager's
                                                            // screen-loading flag, redraws the pins and
                                                            // broadcasts an activation.
                                                            mGameManager.isScreenLoading = false;
                                                            customMap.updateTaskGroups();
                                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                                                        }
                                                    });
                                                alertDialogBuilder.setCancelable(false);

                                                alertDialogBuilder.create().show();
                                                return true;
                                            } else if (mGameManager.isGameStarted() && !mGameManager.isGamePaused()) {
                                                launchIR(taskGroup);
                                                return true;
                                            } else {
                                                Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", null), Toast.LENGTH_LONG).show();
                                                return true;
                                            }
                                        } else if (taskGroup.isLocked() && taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Passcode") && taskGroup.getActive()) {
                                            // Unlike the IR path, demo mode allows the passcode
                                            // screen even when the game has not started.
                                            if (mGameManager.getCurrentGame().isDemoMode() || (mGameManager.isGameStarted() && !mGameManager.isGamePaused())) {
                                                launchPasscode(taskGroup);
                                                return true;
                                            } else {
                                                Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", null), Toast.LENGTH_LONG).show();
                                                return true;
                                            }
                                        } else if (taskGroup.isLocked() && taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Collectables") && taskGroup.getActive()) {
                                            if (mGameManager.getCurrentGame().isDemoMode() || (mGameManager.isGameStarted() && !mGameManager.isGamePaused())) {
                                                // Opens the collectables screen only when hosted by
                                                // MainMenuActivity, but the tap counts as handled
                                                // either way.
                                                if (getActivity() instanceof MainMenuActivity) {
                                                    ((MainMenuActivity) getActivity()).launchCollectablesUnlockScreen(taskGroup);
                                                }
                                                return true;
                                            } else {
                                                Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", null), Toast.LENGTH_LONG).show();
                                                return true;
                                            }
                                        } else if (taskGroup.isLocked() && taskGroup.getActive()) {
                                            // This broadcast action is not one the receiver here
                                            // listens for, so the map refreshes its pins directly
                                            // on the next line.
                                            TaskGroupManager.unlockTaskGroup(getActivity(), "" + location.getId());
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                            customMap.updateTaskGroups();
                                            return true;
                                        } else if (!taskGroup.getComplete() && taskGroup.getActive()) {
                                            // The group id is stored on the game manager before
                                            // the broadcast, so whatever handles TASK_GROUP_OPEN
                                            // can read which group to open.
                                            mGameManager.setTaskGroupToOpen(taskGroup.getId());
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_OPEN"));
                                            return true;
                                        }
                                    }
                                }
                            } else {
                                // Sequenced-location branch. taskGroup can be null here, and the
                                // custom pin match below still uses it, not the sequenced
                                // location's own task group.
                                SequencedLocation sequenceLocation = GameManager.getSequenceLocationByLocationId(getActivity(), location.getId());
                                if (sequenceLocation != null) {
                                    Bitmap bitmap;
                                    if (sequenceLocation.getLocked() && ((sequenceLocation.getVisibilityCriteriaIR() != null && sequenceLocation.getVisibilityCriteriaIR()) || (sequenceLocation.getVisibilityType() != null && sequenceLocation.getVisibilityType().equals("Image Recognition")))) {
                                        bitmap = customMap.scanPinIcon;
                                    } else if (sequenceLocation.getLocked()) {
                                        bitmap = customMap.lockedPinIcon;
                                    } else {
                                        bitmap = customMap.unlockedPinIcon;
                                    }

                                    boolean isCustomPin = false;
                                    if (sequenceLocation.getCustomPin() != null) {
                                        for (TaskGroupCustomPin pin : customMap.getCustomPins()) {
                                            // With a null taskGroup no custom pin can match, so
                                            // the lock-state icon is used for sizing.
                                            if (pin.getTaskGroupId() != null && taskGroup != null
                                                && pin.getTaskGroupId().equals(taskGroup.getServerId())) {
                                                bitmap = pin.getBitmap();
                                                isCustomPin = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (bitmap == null) {
                                        bitmap = customMap.lockedPinIcon;
                                    }
                                    float scale = customMap.getScale();
                                    float density = getResources().getDisplayMetrics().density;
                                    int size = bitmap.getHeight() >= bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
                                    Bitmap scaledBitmap = CustomMap.getScaledDownBitmap(bitmap, (int) (size * scale / density), true);
                                    int pinHeight = scaledBitmap.getHeight();
                                    int pinWidth = scaledBitmap.getWidth();

                                    if (location.doesIntesectWith(sourceCoord, pinWidth, pinHeight, imageHeight, imageWidth, windowHeight, windowWidth, currentZoom, isCustomPin)) {
                                        // Same IR decision as above, but unlocking goes through
                                        // unlockNextSequencedTaskGroup and the unlock view in
                                        // MainMenuActivity is refreshed.
                                        if (sequenceLocation.getLocked() && ((sequenceLocation.getVisibilityCriteriaIR() != null && sequenceLocation.getVisibilityCriteriaIR()) || (sequenceLocation.getActive() && sequenceLocation.getVisibilityType() != null && sequenceLocation.getVisibilityType().equals("Image Recognition")))) {
                                            if (mGameManager.getCurrentGame().isSkipScanningEnabled()) {
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                                alertDialogBuilder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_attention_title, "alert_attention_title", null))
                                                    .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_ar_ir_unlock_message, "alert_ar_ir_unlock_message", null))
                                                    .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_scan, "button_scan", null), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            launchIR(sequenceLocation.getTaskGroup());
                                                        }
                                                    })
                                                    .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_demo_mode_unlock, "button_demo_mode_unlock", null), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Unlocks by location id through the sequence
                                                            // helper, so which task group gets unlocked is
                                                            // decided there.
                                                            TaskGroupManager.unlockNextSequencedTaskGroup(getActivity(), location.getId());
                                                            mGameManager.isScreenLoading = false;
                                                            customMap.updateTaskGroups();
                                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                                                            if (getActivity() instanceof MainMenuActivity) {
                                                                ((MainMenuActivity) getActivity()).refreshUnlockView();
                                                            }
                                                        }
                                                    });
                                                alertDialogBuilder.setCancelable(false);

                                                alertDialogBuilder.create().show();
                                                return true;
                                            } else if (mGameManager.isGameStarted() && !mGameManager.isGamePaused()) {
                                                launchIR(sequenceLocation.getTaskGroup());
                                                return true;
                                            } else {
                                                Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_paused_title, "alert_game_paused_title", null), Toast.LENGTH_LONG).show();
                                                return true;
                                            }
                                        } else if (sequenceLocation.getLocked() && sequenceLocation.getActive()) {
                                            TaskGroupManager.unlockNextSequencedTaskGroup(getActivity(), location.getId());
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                            customMap.updateTaskGroups();
                                            if (getActivity() instanceof MainMenuActivity) {
                                                ((MainMenuActivity) getActivity()).refreshUnlockView();
                                            }
                                            return true;
                                        } else if (!sequenceLocation.getLocked() && sequenceLocation.getTaskGroup() != null && sequenceLocation.getTaskGroup().isLocked()) {
                                            mGameManager.setTaskGroupToOpen(sequenceLocation.getTaskGroup().getId());
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_OPEN"));
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The tap is reported as handled whether or not a pin was hit.
                return true;
            }
        });

        customMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events the detector reports as handled skip the map view's own touch handling;
                // the rest still reach it for panning and zooming.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

}
