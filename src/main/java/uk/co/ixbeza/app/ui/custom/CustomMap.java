/*
 * Draws game hotspot pins over a zoomable, tiled map image. updateTaskGroups gathers the active,
 * tribe-visible task groups for the current map and decodes their custom pin bitmaps on a
 * background thread, then swaps both lists in on the UI thread. onDraw then walks those lists,
 * picks an icon for each group and draws it at the group's map pixel converted to view
 * coordinates, and repeats this for sequenced locations. setCurrentMap works out a minimum zoom
 * that covers the screen area between the bars, and onReady jumps to the stored zoom and centre.
 * The theme pin icons are built once at construction, either from theme assets or by compositing
 * bundled drawables.
 */
package uk.co.ixbeza.app.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.models.TaskGroupCustomPin;

public class CustomMap extends SubsamplingScaleImageView {
    private static final String TAG = "CustomMap";

    /**
     * Decoded bundled drawables that serve only as layers for the composited default pins; the
     * background, outline, locked, unlocked and scan ones are recycled at the end of initialise.
     */
    Bitmap defaultHotspotPinBackground;
    Bitmap defaultHotspotPinOutline;
    Bitmap defaultLocked;
    Bitmap defaultUnlocked;
    Bitmap defaultScan;
    Bitmap finishIcon;
    Bitmap startIcon;
    Bitmap passcodeIcon;
    Bitmap infoPinIcon;

    /**
     * Finished pin icons, one per pin kind, built once in initialise and reused on every draw.
     */
    public Bitmap startPinIcon;
    public Bitmap finishPinIcon;
    public Bitmap lockedPinIcon;
    public Bitmap unlockedPinIcon;
    public Bitmap scanPinIcon;
    Bitmap passcodePinIcon;
    /**
     * Holds one entry per task group that has a custom pin, in the order updateTaskGroups met
     * those groups; onDraw reads it with a running index, so that order matters.
     */
    public ArrayList<TaskGroupCustomPin> customPins;
    LicenseeMap currentMap;
    private float deviceDensity;
    private ArrayList<TaskGroup> taskGroups;
    private GameManager mGameManager;
    /**
     * Scale and source-image centre that onReady moves to; setMapZoom overwrites initialZoom,
     * while setInitialZoomAndCoords overwrites all three.
     */
    private float initialZoom = 0;
    private float initialX = 0;
    private float initialY = 0;
    /**
     * When true, onDraw also draws inactive task groups and inactive sequenced locations.
     */
    private boolean showAll = false;
    /**
     * Reused for every pin in onDraw so the draw loop does not allocate a point per pin; its value
     * only holds within one loop iteration.
     */
    final PointF pointF = new PointF(0, 0);

    private ImageDimensionsListener listener = null;

    public CustomMap(Context context) {
        super(context);
        initialise();
    }

    public CustomMap(Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        initialise();
    }

    public void setImageDimensionsListener(ImageDimensionsListener listner) {
        listener = listner;
    }

    public void setInfoPinIcon(Bitmap icon) {
        this.infoPinIcon = icon;
    }

    /**
     * The zoom is computed at once from the cached map file, but the pins are not refreshed here,
     * so updateTaskGroups has to be called separately.
     */
    public void setCurrentMap(LicenseeMap currentMap) {
        this.currentMap = currentMap;
        setMapZoom();
    }

    public void updateTaskGroups() {
        // With no map or game manager there is nothing to query, and the lists from the previous
        // refresh stay in place.
        if (this.currentMap == null || this.mGameManager == null) {
            return;
        }

        // Database and disk work runs off the UI thread and fills fresh local lists, so onDraw
        // keeps drawing the old lists until the swap.
        new Thread(() -> {
            ArrayList<TaskGroup> taskGroups = new ArrayList<>();
            ArrayList<TaskGroupCustomPin> customPins = new ArrayList<>();

            List<Location> locations = mGameManager.getAllLocationsForMap(currentMap.getServerId());
            if (locations != null) {
                for (Location location : locations) {
                    TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(getContext(), location.getId());

                    // Inactive groups and groups hidden from the player's tribe are left out of
                    // both lists, so onDraw never sees them.
                    if (taskGroup == null || !taskGroup.getActive() || !isVisibleToPlayerTribe(taskGroup))
                        continue;

                    taskGroups.add(taskGroup);

                    // customPins only gets an entry for groups with a custom pin, so its indices
                    // do not line up with the indices of taskGroups.
                    if (taskGroup.getCustomPin() != null) {
                        TaskGroupCustomPin customPin = new TaskGroupCustomPin();
                        Bitmap pinBitmap = ImageManager.getCustomPin(getContext(), taskGroup.getCustomPin().getS3Key());

                        customPin.setBitmap(pinBitmap);
                        customPin.setTaskGroupId(taskGroup.getServerId());

                        customPins.add(customPin);
                    }
                }
            }

            // Task groups reached through sequenced locations, and their custom pins, are appended
            // after the plain-location ones, keeping customPins in the same relative order as
            // taskGroups.
            List<SequencedLocation> sequencedLocations = GameManager.getSequencedLocationsForMap(getContext(), currentMap.getServerId());
            if (sequencedLocations != null) {
                for (SequencedLocation sequencedLocation : sequencedLocations) {
                    TaskGroup taskGroup = TaskGroupManager.getTaskGroupBySequencedLocationId(getContext(), sequencedLocation.getId());

                    if (taskGroup == null || !taskGroup.getActive() || !isVisibleToPlayerTribe(taskGroup))
                        continue;

                    taskGroups.add(taskGroup);

                    if (taskGroup.getCustomPin() != null) {
                        TaskGroupCustomPin customPin = new TaskGroupCustomPin();
                        Bitmap pinBitmap = ImageManager.getCustomPin(getContext(), taskGroup.getCustomPin().getS3Key());
                        customPin.setBitmap(pinBitmap);
                        customPin.setTaskGroupId(taskGroup.getServerId());
                        customPins.add(customPin);
                    }
                }
            }

            // UI must be updated on the main thread
            post(() -> {
                // Both references are replaced together on the UI thread, so a draw sees either
                // the old pair or the new pair, never a mix.
                this.taskGroups = taskGroups;
                this.customPins = customPins;
                invalidate(); // Now safe to invalidate the view
            });
        }).start();
    }

    /**
     * The checks run in order: visible when there is no current game, the game is not
     * collaborative, or the group names no tribes; otherwise hidden when there is no player,
     * visible to admins, hidden when the player has no tribe, and else visible only when the
     * group's tribe list holds the player's tribe server id.
     */
    private boolean isVisibleToPlayerTribe(TaskGroup taskGroup) {
        // Early return: no collaborative tribes
        if (mGameManager.getCurrentGame() == null || !mGameManager.getCurrentGame().isCollaborative() || taskGroup.getTribes() == null || taskGroup.getTribes().isEmpty())
            return true;

        if (mGameManager.getCurrentPlayer() == null)
            return false; // cant show if no player

        if (mGameManager.getCurrentPlayer().isAdmin())
            return true;

        if (mGameManager.getCurrentPlayer().getTribe() == null)
            return false;

        return taskGroup.getTribes().contains(mGameManager.getCurrentPlayer().getTribe().getServerId());
    }

    private void initialise() {
        mGameManager = GameManager.getInstance(this.getContext());

        customPins = new ArrayList<>();

        Resources resources = getResources();
        // Density turns dp sizes into pixels in getScaledDimension and shrinks pins back down in
        // drawTaskGroupPin.
        deviceDensity = resources.getDisplayMetrics().density;
        // create base pin
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inMutable = true;

        // Default icons
        defaultHotspotPinBackground = BitmapFactory.decodeResource(resources, R.drawable.pin_colourme2x, options);
        defaultHotspotPinOutline = BitmapFactory.decodeResource(resources, R.drawable.pin_border2x, options);

        defaultLocked = BitmapFactory.decodeResource(resources, R.drawable.icon_pin_locked2x, options);
        defaultUnlocked = BitmapFactory.decodeResource(resources, R.drawable.icon_pin_locatex, options);
        defaultScan = BitmapFactory.decodeResource(resources, R.drawable.icon_pin_scanner, options);
        finishIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_pin_startfinish2x, options);
        startIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_pin_start, options);
        passcodeIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_pin_passcode, options);

        Paint paint = new Paint();
        // A multiply of zero blanks each pixel's RGB and the add term fills in the theme's primary
        // colour, while alpha is left alone, so the background drawable becomes a solid silhouette
        // in that colour; parseColor throws if the theme colour string cannot be parsed.
        LightingColorFilter primaryColourFilter = new LightingColorFilter(0x000000, Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

        // Each pin kind uses the theme's own asset pin when one is set, and otherwise a composite
        // of the tinted background, the outline and that kind's glyph.
        lockedPinIcon = createPinIcon(mGameManager.currentTheme.getLockedPin(), defaultHotspotPinBackground, defaultHotspotPinOutline, defaultLocked, primaryColourFilter);
        unlockedPinIcon = createPinIcon(mGameManager.currentTheme.getUnlockedPin(), defaultHotspotPinBackground, defaultHotspotPinOutline, defaultUnlocked, primaryColourFilter);
        scanPinIcon = createPinIcon(mGameManager.currentTheme.getScanPin(), defaultHotspotPinBackground, defaultHotspotPinOutline, defaultScan, primaryColourFilter);
        passcodePinIcon = createPinIcon(mGameManager.currentTheme.getPasscodePin(), defaultHotspotPinBackground, defaultHotspotPinOutline, passcodeIcon, primaryColourFilter);
        startPinIcon = createPinIcon(mGameManager.currentTheme.getStartPin(), defaultHotspotPinBackground, defaultHotspotPinOutline, startIcon, primaryColourFilter);
        finishPinIcon = createPinIcon(mGameManager.currentTheme.getFinishPin(), defaultHotspotPinBackground, defaultHotspotPinOutline, finishIcon, primaryColourFilter);

        // Recycling has to come after every createPinIcon call, because those calls draw from
        // these bitmaps into new ones.
        defaultLocked.recycle();
        defaultUnlocked.recycle();
        defaultScan.recycle();
        defaultHotspotPinBackground.recycle();
        defaultHotspotPinOutline.recycle();
    }

    private @NonNull Bitmap createPinIcon(Asset assetPin, Bitmap defaultHotspotPinBackground, Bitmap defaultHotspotPinOutline, Bitmap defaultHotspotPin, ColorFilter primaryColourFilter) {
        if (assetPin != null) {
            return ImageManager.getThemePin(getContext(), assetPin.getS3Key());
        } else {
            // The canvas is 50 by 58 dp, so at density 2 it is 100 by 116 px; the background and
            // outline are drawn at its origin and the glyph is offset by 10 by 8 dp, which is 20
            // by 16 px.
            Bitmap icon = Bitmap.createBitmap(getScaledDimension(50), getScaledDimension(58), Bitmap.Config.ARGB_8888);

            Canvas iconCanvas = new Canvas(icon);
            Paint iconPaint = new Paint();

            iconPaint.setColorFilter(primaryColourFilter);
            iconCanvas.drawBitmap(defaultHotspotPinBackground, 0, 0, iconPaint);

            Paint outlinePaint = new Paint();
            iconCanvas.drawBitmap(defaultHotspotPinOutline, 0, 0, outlinePaint);

            int deltaX = getScaledDimension(10);
            int deltaY = getScaledDimension(8);

            iconCanvas.drawBitmap(defaultHotspotPin, deltaX, deltaY, outlinePaint);

            return icon;
        }
    }

    private void setMapZoom() {
        // The map image is looked up in the on-disk game cache by its S3 key, and only its EXIF
        // size tags are read; if reading fails, width and height stay 0.
        Uri uri = Uri.parse(FileUtils.sdCacheFile(getContext(), "game/" + currentMap.getMap().getS3Key()).getPath());
        int width = 0;
        int height = 0;

        try {
            ExifInterface attributes = new ExifInterface(FileUtils.sdCacheFile(getContext(), "game/" + currentMap.getMap().getS3Key()).getPath());
            width = attributes.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = attributes.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The real size includes the system bars, and those bars are subtracted below to get the
        // area left for the map.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size); // or display.getSize(size) for the usable size

        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{ android.R.attr.actionBarSize });
        int actionBarHeight = (int) a.getDimension(0, 0);
        a.recycle();

        Rect rectangle = new Rect();
        // The context is cast to AppCompatActivity, so this view has to be hosted directly in one.
        Window window = ((AppCompatActivity) getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible frame is taken as the status bar height, and the gap below its
        // bottom as the bottom bar height.
        int statusBarHeight = rectangle.top;

        int bottomBarHeight = size.y - rectangle.bottom;

        // Target height for the map
        int screenHeight = size.y - (statusBarHeight + actionBarHeight + bottomBarHeight);

        int screenWidth = size.x;

        double scaleHeight = (double) screenHeight / height;
        double scaleWidth = (double) screenWidth / width;

        // Taking the larger ratio makes the map cover the whole area: a 4040 by 3000 image in a
        // 2020 by 1080 area gives ratios of 0.5 and 0.36, so the zoom is 0.5 and the width
        // overflows the screen.
        initialZoom = (float) Math.max(scaleWidth, scaleHeight);

        // The custom scale type lets the library use setMinScale as the floor, so the user cannot
        // zoom out past the cover zoom.
        setMinimumScaleType(SCALE_TYPE_CUSTOM);
        setMaxScale(20f);
        setMinScale(initialZoom);

        // The listener receives the EXIF size, the target area and the cover zoom on every
        // setMapZoom run.
        if (listener != null) {
            listener.onHeightsWidthsAndZoomSet(height, width, screenHeight, screenWidth, initialZoom);
        }
    }

    /**
     * Call this after setCurrentMap, because setMapZoom resets initialZoom; x and y are
     * source-image pixels that onReady uses as the centre.
     */
    public void setInitialZoomAndCoords(float zoom, int x, int y)
    {
        initialZoom = zoom;
        initialX = x;
        initialY = y;
    }

    @Override
    protected void onReady() {
        // Posting runs the move after the ready callback returns, and a 1 ms duration makes it an
        // immediate jump rather than a visible animation.
        post(new Runnable() {
            @Override
            public void run() {
                AnimationBuilder aB = animateScaleAndCenter(initialZoom, new PointF(CustomMap.this.initialX, CustomMap.this.initialY));
                if (aB != null) {
                    aB.withDuration(1);
                    aB.start();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Don't continue if the image isn't ready or no groups have been set up to draw
        if (!isReady() || this.taskGroups == null) {
            return;
        }

        // create paint
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // get game manager
        GameManager gameManager = GameManager.getInstance(this.getContext());
        // The current scale is passed to drawTaskGroupPin so that pins shrink and grow with the
        // map.
        float zoom = getScale();

        // Running index into customPins; each branch below advances it for a group with a custom
        // pin even when that pin is not drawn, to follow the order in which updateTaskGroups built
        // the list.
        int pinIndex = 0; //only used if an external or custom pin is set
        for (TaskGroup taskGroup : this.taskGroups) {
            // Keep this check this is needed or we crash
            if (taskGroup.getLocation() == null) {
                continue;
            }

            // Location pixels are source-image coordinates, and intValue drops any fraction.
            pointF.x = taskGroup.getLocation().getPixelX().intValue();
            pointF.y = taskGroup.getLocation().getPixelY().intValue();

            //if the game has elected a start hotspot but this is not it, do no display so the player cant scan it
            boolean isUnelectedStartHotspot = taskGroup.getEventType().equals("Start") && !taskGroup.isElected() && gameManager.isStartingHotspotInGame();

            if ((showAll || taskGroup.getActive()) && !isUnelectedStartHotspot) {
                boolean hasPermanentTasks = false;
                if (taskGroup.getTasks() != null)
                for (Task task : taskGroup.getTasks()) {
                    if (task.isPermanent()) {
                        hasPermanentTasks = true;
                        break;
                    }
                }

                // A completed group is hidden unless it has a permanent task or is a Finish event,
                // and a null completion flag counts as not complete.
                if (taskGroup.getComplete() == null || !taskGroup.getComplete() || hasPermanentTasks || taskGroup.getEventType().equals("Finish")) {
                    // sourceToViewCoord maps the source pixel to its current on-screen position,
                    // taking pan and zoom into account.
                    PointF target = sourceToViewCoord(pointF);
                    // Select pin icon
                    Bitmap icon;

                    // Image-recognition pins take precedence over plain locked ones, and either
                    // the IR flag or a visibility type of "Image Recognition" selects them.
                    if (taskGroup.isLocked() && ((taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR()) || (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition")))) {
                        icon = this.scanPinIcon;
                    } else if (taskGroup.isLocked()) {
                        icon = this.lockedPinIcon;
                    } else {
                        icon = this.unlockedPinIcon;
                    }

                    // A group whose task list is present but empty is shown as an info pin, but
                    // only once an info icon has been set.
                    if (taskGroup.getTasks() != null && taskGroup.getTasks().isEmpty() && this.infoPinIcon != null) {
                        icon = this.infoPinIcon;
                    }

                    boolean usedExternalOrCustomPin = false;
                    // Elected start and finish pins override every choice above, and a custom pin
                    // overrides all of them except those two.
                    if (gameManager.isElectedStartHotspot(taskGroup)) {
                        icon = startPinIcon;
                    } else if (gameManager.isElectedFinishHotspot(taskGroup)) {
                        icon = finishPinIcon;
                    } else if (taskGroup.getCustomPin() != null) {
                        // Get icon from custom pins
                        icon = this.customPins.get(pinIndex).getBitmap();
                        pinIndex += 1;
                        usedExternalOrCustomPin = true;
                    }

                    if (icon != null) {
                        drawTaskGroupPin(canvas, paint, icon, target, usedExternalOrCustomPin, zoom);
                    }
                } else if (taskGroup.getCustomPin() != null) {
                    pinIndex += 1;
                }
            } else if (taskGroup.getCustomPin() != null) {
                pinIndex += 1;
            }
        }

        // Need to do the same for sequence locations
        if (currentMap == null)
            return;

        // Sequenced locations are fetched from the game manager again on every draw instead of
        // being taken from taskGroups.
        List<SequencedLocation> sequencedLocations = GameManager.getSequencedLocationsForMap(getContext(), currentMap.getServerId());

        if (sequencedLocations == null)
            return;


        for (SequencedLocation sequencedLocation : sequencedLocations) {
            TaskGroup taskGroup = sequencedLocation.getTaskGroup();
            // Tribe filtering only applies when a task group is attached, so bare sequenced
            // locations always pass this check.
            if (taskGroup != null && !isVisibleToPlayerTribe(taskGroup)) {
                continue;
            }

            pointF.x = sequencedLocation.getLocation().getPixelX().intValue();
            pointF.y = sequencedLocation.getLocation().getPixelY().intValue();

            if ((showAll || sequencedLocation.getActive())) {
                boolean hasPermanentTasks = false;
                // Locations without a task group or tasks are always shown
                boolean showPin = true;

                if (sequencedLocation.getTaskGroup() != null && sequencedLocation.getTaskGroup().getTasks() != null) {
                    for (Task task : sequencedLocation.getTaskGroup().getTasks()) {
                        if (task.isPermanent()) {
                            hasPermanentTasks = true;
                            break;
                        }
                    }

                    // This applies the same completion rule as the first loop, and a location with
                    // no task group or task list keeps showPin true.
                    showPin = sequencedLocation.getTaskGroup().getComplete() == null || !sequencedLocation.getTaskGroup().getComplete() || hasPermanentTasks || sequencedLocation.getTaskGroup().getEventType().equals("Finish");
                }

                // Deleted sequenced locations are never drawn, whatever their completion state.
                if (showPin && !sequencedLocation.getDeleted()) {
                    PointF target = sourceToViewCoord(pointF);

                    // Select pin icon
                    Bitmap icon;
                    if (sequencedLocation.getLocked() && ((sequencedLocation.getVisibilityCriteriaIR() != null && sequencedLocation.getVisibilityCriteriaIR()) || (sequencedLocation.getVisibilityType() != null && sequencedLocation.getVisibilityType().equals("Image Recognition")))) {
                        icon = this.scanPinIcon;
                    } else if (sequencedLocation.getLocked()) {
                        icon = this.lockedPinIcon;
                    } else {
                        icon = this.unlockedPinIcon;
                    }

                    boolean isCustomOrExternalPin = false;
                    // Here the index is also checked against the list size, so a location past the
                    // end of customPins keeps its standard pin.
                    if (sequencedLocation.getCustomPin() != null && pinIndex < this.customPins.size()) {
                        // Get icon from custom pins
                        icon = this.customPins.get(pinIndex).getBitmap();
                        pinIndex += 1;
                        isCustomOrExternalPin = true;
                    }

                    if (icon != null) {
                        drawTaskGroupPin(canvas, paint, icon, target, isCustomOrExternalPin, zoom);
                    }
                } else if (sequencedLocation.getCustomPin() != null) {
                    pinIndex += 1;
                }
            } else if (sequencedLocation.getCustomPin() != null) {
                pinIndex += 1;
            }
        }
    }

    /**
     * A pin's target size is its longer side times the map zoom divided by density, so a 116 px
     * tall pin at zoom 0.5 and density 2 becomes 29 px. Standard pins are placed with their bottom
     * centre on the point so the tip marks it, while custom pins are centred on it.
     */
    public void drawTaskGroupPin(Canvas canvas, Paint paint, Bitmap pinIcon, PointF target, boolean isCustomIcon, float mapZoom) {
        int largestSize = pinIcon.getHeight() >= pinIcon.getWidth() ? pinIcon.getHeight() : pinIcon.getWidth();
        int size = (int) (largestSize * mapZoom / deviceDensity);
        // Passing true keeps the shared pin bitmap alive; since the helper only ever shrinks, a
        // target larger than the bitmap leaves it at its native size.
        Bitmap icon = getScaledDownBitmap(pinIcon, size, true);

        if (!isCustomIcon) {
            canvas.drawBitmap(icon, target.x - (icon.getWidth() / 2), target.y - (icon.getHeight()), paint);
        } else {
            canvas.drawBitmap(icon, target.x - (icon.getWidth() / 2), target.y - (icon.getHeight() / 2), paint);
        }
    }

    /**
     * Rounds dp to the nearest pixel, for example 50 dp at density 2.625 gives 131.25 plus 0.5,
     * which truncates to 131.
     */
    private int getScaledDimension(int dimen) {
        return (int) (dimen * deviceDensity + 0.5f);
    }

    public ArrayList<TaskGroupCustomPin> getCustomPins() {
        return customPins;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Shrinks the image so its longer side is at most the threshold and keeps the aspect ratio:
     * 120 by 80 with a threshold of 60 gives 60 by 40. Images already within the threshold come
     * back as the same object, and nothing is ever enlarged.
     */
    public static Bitmap getScaledDownBitmap(Bitmap bitmap, int threshold, boolean isNecessaryToKeepOrig) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = width;
        int newHeight = height;

        // if the longest side is width and it is longer than the threshold, calculate new width and height
        if (width > height && width > threshold) {
            newHeight = (int) (((float) height) * ((float) threshold) / (float) (width));
            newWidth = threshold;
        }

        // if the longest side is height and it is longer than the threshold, calculate new height and width
        if (width < height && height > threshold) {
            newWidth = (int) (((float) width) * ((float) threshold) / (float) (height));
            newHeight = threshold;
        }

        // if width and height is the same and is larger than the threshold, just assign the threshold to new height and width
        if (width == height && width > threshold) {
            newHeight = threshold;
            newWidth = threshold;
        }

        // if width and height is the same and is smaller than the threshold
        if (width == height && width <= threshold) {
            newHeight = width;
            newWidth = height;
        }

        // if the bitmap new width and new height parameters are the same (means no changes), return original bitmap.
        if (width == newWidth && height == newHeight) {
            return bitmap;
        }

        // Only reached when at least one side changes, so a new bitmap is always produced here.
        return getResizedBitmap(bitmap, newWidth, newHeight, isNecessaryToKeepOrig);
    }

    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight, boolean isNecessaryToKeepOrig) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create matrix for manipulation
        Matrix matrix = new Matrix();

        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new bitmap and set it to original bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        // recycle the original bitmap
        if (!isNecessaryToKeepOrig) {
            // When the caller does not need the source any more it is recycled here, so it must
            // not be drawn afterwards.
            bm.recycle();
        }

        return resizedBitmap;
    }

    public interface ImageDimensionsListener {
        void onHeightsWidthsAndZoomSet(int height, int width, int screenHeight, int screenWidth, float zoom);
    }
}
