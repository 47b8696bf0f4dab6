/*
 * Provides the shared map logic for the Google map fragments. setupPins builds six pin bitmaps
 * from the current theme, and it must run before updateTaskGroupMarkers because markers are drawn
 * from those fields. updateTaskGroupMarkers clears and redraws one marker per visible outdoor
 * location, choosing each pin with getPinIcon. locationMarkersHash is protected state that maps
 * location ids to the markers currently on the map.
 */
package uk.co.ixbeza.app.ui.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;

/**
 * Common part of the Google maps: the themed pin bitmaps (built like CustomMap's pins) and one
 * marker per outdoor location with a task group, keyed by the location's local id. Each marker's
 * tag is that location id.
 */
public class BaseMapFragment extends Fragment {

    protected GameManager mGameManager;
    /**
     * Emptied and refilled on every call to updateTaskGroupMarkers, so it holds only the markers
     * currently on the map.
     */
    protected final HashMap<Integer, Marker> locationMarkersHash = new HashMap<>();

    protected Bitmap lockedPinIcon;
    protected Bitmap unlockedPinIcon;
    protected Bitmap scanPinIcon;
    protected Bitmap startPinIcon;
    protected Bitmap finishPinIcon;
    protected Bitmap infoPinIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(requireActivity());
    }

    /**
     * Builds the pin bitmaps from the theme's pin assets, or composes them from the default pin
     * parts tinted with the theme's primary colour.
     */
    void setupPins() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable decoding applies to the background and outline parts decoded below.
        options.inMutable = true;

        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.pin_colourme2x, options);
        Bitmap outline = BitmapFactory.decodeResource(getResources(), R.drawable.pin_border2x, options);
        // With a multiply of 0 and the primary colour as the add, every pixel's RGB becomes the
        // theme colour while its alpha is kept, so the background shape is filled with that
        // colour.
        LightingColorFilter primaryColourFilter = new LightingColorFilter(0x000000, Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

        lockedPinIcon = createPinIcon(mGameManager.currentTheme.getLockedPin(), background, outline, R.drawable.icon_pin_locked2x, primaryColourFilter);
        unlockedPinIcon = createPinIcon(mGameManager.currentTheme.getUnlockedPin(), background, outline, R.drawable.icon_pin_locatex, primaryColourFilter);
        scanPinIcon = createPinIcon(mGameManager.currentTheme.getScanPin(), background, outline, R.drawable.icon_pin_scanner, primaryColourFilter);
        startPinIcon = createPinIcon(mGameManager.currentTheme.getStartPin(), background, outline, R.drawable.icon_pin_start, primaryColourFilter);
        finishPinIcon = createPinIcon(mGameManager.currentTheme.getFinishPin(), background, outline, R.drawable.icon_pin_startfinish2x, primaryColourFilter);
        infoPinIcon = createPinIcon(mGameManager.currentTheme.getInfoPin(), background, outline, R.drawable.icon_pin_info, primaryColourFilter);
    }

    private Bitmap createPinIcon(Asset assetPin, Bitmap background, Bitmap outline, int glyphId, LightingColorFilter primaryColourFilter) {
        if (assetPin != null) {
            // A theme pin asset always takes the place of the composed pin.
            return ImageManager.getThemePin(getActivity(), assetPin.getS3Key());
        }
        float density = getResources().getDisplayMetrics().density;
        // A 50 by 58 dp canvas, rounded to the nearest pixel: density 2 gives 100 by 116 px, and
        // density 1.5 gives 75 by 87 px.
        Bitmap icon = Bitmap.createBitmap((int) (50 * density + 0.5f), (int) (58 * density + 0.5f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint tinted = new Paint();
        tinted.setColorFilter(primaryColourFilter);
        canvas.drawBitmap(background, 0, 0, tinted);
        Paint plain = new Paint();
        // The outline is drawn untinted on top of the tinted background.
        canvas.drawBitmap(outline, 0, 0, plain);
        Bitmap glyph = BitmapFactory.decodeResource(getResources(), glyphId);
        // The glyph is inset 10 dp from the left and 8 dp from the top, which at density 2 is (20,
        // 16) px.
        canvas.drawBitmap(glyph, (int) (10 * density + 0.5f), (int) (8 * density + 0.5f), plain);
        return icon;
    }

    /**
     * Replaces the location markers with one per outdoor location whose task group the player may
     * see: active, for the player's tribe, and not complete unless it has a permanent task or is
     * the finish. A games master sees every group.
     */
    void updateTaskGroupMarkers(GoogleMap googleMap, boolean isGamesMaster) {
        // Old markers are removed first so that repeated updates do not stack duplicates.
        for (Marker marker : locationMarkersHash.values()) {
            marker.remove();
        }
        locationMarkersHash.clear();

        List<Location> locations = mGameManager.getAllOutdoorLocations();
        // A null location list leaves the map without any location markers.
        if (locations == null) {
            return;
        }
        for (Location location : locations) {
            TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(getActivity(), location.getId());
            // A location needs both a task group and non-empty coordinates to get a marker.
            if (taskGroup == null || TextUtils.isEmpty(location.getLatitude()) || TextUtils.isEmpty(location.getLongitude())) {
                continue;
            }
            if (!isGamesMaster) {
                // The group is filtered on its own. An empty result means it is not for the
                // player's tribe, while a null result does not hide it.
                List<TaskGroup> visible = TaskGroupManager.getTribeTaskGroups(getActivity(), new ArrayList<>(Collections.singletonList(taskGroup)));
                // Only an active flag of exactly TRUE passes; a null active flag hides the group.
                if (!Boolean.TRUE.equals(taskGroup.getActive()) || (visible != null && visible.isEmpty()) || !showsWhenComplete(taskGroup)) {
                    continue;
                }
            }
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())))
                    .title(taskGroup.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(getPinIcon(taskGroup))));
            // The tag and the map key are the same location id, so a tapped marker can be traced
            // back to its location.
            marker.setTag(location.getId());
            locationMarkersHash.put(location.getId(), marker);
        }
    }

    private boolean showsWhenComplete(TaskGroup taskGroup) {
        // A group that is not complete, including one with a null complete flag, is always shown;
        // so is a Finish group.
        if (!Boolean.TRUE.equals(taskGroup.getComplete()) || "Finish".equals(taskGroup.getEventType())) {
            return true;
        }
        // A completed group with a null task list is hidden.
        if (taskGroup.getTasks() != null)
        for (Task task : taskGroup.getTasks()) {
            if (task.isPermanent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same choice of pin as CustomMap: scan, locked or unlocked, the info pin for a group without
     * tasks, and the elected start, finish or custom pin above those.
     */
    private Bitmap getPinIcon(TaskGroup taskGroup) {
        boolean irLocked = Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaIR()) || "Image Recognition".equals(taskGroup.getVisibilityType());
        // For example, a locked group with image-recognition visibility gets the scan pin, and a
        // locked group without it gets the locked pin.
        Bitmap icon = !taskGroup.isLocked() ? unlockedPinIcon : irLocked ? scanPinIcon : lockedPinIcon;
        // An empty task list overrides the lock choice with the info pin, but a null list keeps
        // the lock choice.
        if (taskGroup.getTasks() != null && taskGroup.getTasks().isEmpty()) {
            icon = infoPinIcon;
        }
        // Elected start and finish pins apply only while there is a current player. A custom pin
        // is used only when neither applies, and it replaces every pin chosen above.
        if (mGameManager.getCurrentPlayer() != null && mGameManager.isElectedStartHotspot(taskGroup)) {
            icon = startPinIcon;
        } else if (mGameManager.getCurrentPlayer() != null && mGameManager.isElectedFinishHotspot(taskGroup)) {
            icon = finishPinIcon;
        } else if (taskGroup.getCustomPin() != null) {
            icon = ImageManager.getCustomPin(getActivity(), taskGroup.getCustomPin().getS3Key());
        }
        return icon;
    }
}
