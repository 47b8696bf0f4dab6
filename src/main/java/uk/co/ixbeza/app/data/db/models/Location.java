/*
 * Holds a map location row, keyed locally and by server id, with geographic coordinates kept as
 * strings and pixel coordinates on a map image. Its one piece of logic, doesIntesectWith, shrinks
 * a marker of given size the way the map view shrinks the map image, then tests whether a tapped
 * point falls in the resulting box.
 */
package uk.co.ixbeza.app.data.db.models;

import android.graphics.PointF;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "locations")
public class Location implements Serializable {
    private static final long serialVersionUID = -9158455012302552948L;
    /**
     * Generated on insert, while serverId takes the JSON id; neither field has a setter.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "server_id", canBeNull = false)
    @Expose
    @SerializedName("id")
    private int serverId;
    @DatabaseField
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @DatabaseField
    @Expose
    @SerializedName("longitude")
    private String longitude;
    /**
     * Boxed so a location can lack an image position, but doesIntesectWith unboxes both pixel
     * fields, so they must be set before it runs.
     */
    @DatabaseField
    @Expose
    @SerializedName("pixelx")
    private Integer pixelX;
    @DatabaseField
    @Expose
    @SerializedName("pixely")
    private Integer pixelY;

    @DatabaseField(columnName = "activation_range")
    @Expose
    @SerializedName("activation_range")
    private int activationRange;

    @DatabaseField
    @Expose
    @SerializedName("name")
    private String name;

    @DatabaseField(columnName = "licensee_map_id")
    @Expose
    @SerializedName("licensee_map_id")
    private Integer licenseeMapId;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Integer getPixelX() {
        return pixelX;
    }

    public void setPixelX(Integer pixelX) {
        this.pixelX = pixelX;
    }

    public Integer getPixelY() {
        return pixelY;
    }

    public void setPixelY(Integer pixelY) {
        this.pixelY = pixelY;
    }

    public int getActivationRange() {
        return activationRange;
    }

    public void setActivationRange(int activationRange) {
        this.activationRange = activationRange;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLicenseeMapId() {
        return licenseeMapId;
    }

    public void setLicenseeMapId(Integer licenseeMapId) {
        this.licenseeMapId = licenseeMapId;
    }

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Works out if a tapped point on the device map lies within this location's marker.
     *
     * @param zoom zoom applied to the map image
     * @return - true if a tapped point P intersects location image
     */
    public boolean doesIntesectWith(PointF P, int width, int height, int realCartographicImageWidth, int realCartographicImageHeight, int viewSize, int view, float zoom, boolean singlePane) {
        // Rounding makes the zoomed map size whole pixels; if it rounds to 0 with a positive view
        // size, the divisions below give infinity, which the cap turns into 1. Example: a 1000 by
        // 800 image at zoom 2 gives 2000 by 1600, and a 500 by 400 view gives scales of 0.25 each.
        float cartographicImgWidthScaled = Math.round(realCartographicImageWidth * zoom);
        float cartographicImgHeightScaled = Math.round(realCartographicImageHeight * zoom);
        // make a fraction to which we squish the location marker to be able to be used on the map
        float xResizeScale = viewSize / cartographicImgWidthScaled;
        float yResizeScale = view / cartographicImgHeightScaled;

        // Capping at 1 keeps a marker from growing beyond its given size when the map already fits
        // the view.
        if (xResizeScale > 1) xResizeScale = 1;
        if (yResizeScale > 1) yResizeScale = 1;
        float resizeScale = Math.max(xResizeScale, yResizeScale); // the least squished one is the ok one

        float xCenter = getPixelX();
        float yCenter = getPixelY();
        // Continuing the example, a 40 wide, 60 high marker centred at pixel (100, 200) scales to
        // 10 by 15, giving an x band of 95 to 105.
        float scaledHeight = height * resizeScale;
        float scaledWidth = width * resizeScale;

        float xMax = xCenter + (scaledWidth / 2);
        float xMin = xCenter - (scaledWidth / 2);
        // True when each scaled side reaches its compared view size minus 10; height is compared
        // with viewSize and width with view.
        boolean imageBiggerThanViewWindow = (scaledHeight + 10 >= viewSize && scaledWidth + 10 >= view) || (scaledHeight - 10 >= viewSize && scaledWidth - 10 >= view);

        // For a large marker the x band runs from half the centre minus half the width up to the
        // centre plus the full width.
        if (imageBiggerThanViewWindow) {
            xMax = xCenter + scaledWidth;
            xMin = xCenter / 2 - (scaledWidth / 2);
        }
        float yMax;
        float yMin;

        // Dual pane gives a y band a full scaled height either side of the centre, 185 to 215 in
        // the example; single pane halves the height first, giving 192.5 to 207.5, and a large
        // marker in single pane keeps yMax at centre plus full height while halving centre and
        // height for yMin.
        if (singlePane) {
            // for single pane we work out dimensions slightly differently
            if (imageBiggerThanViewWindow) {
                yMax = yCenter + scaledHeight;
                yCenter /= 2;
                scaledHeight /= 2;
            } else {
                scaledHeight /= 2;
                yMax = yCenter + scaledHeight;
            }
        } else {
            yMax = yCenter + scaledHeight;
        }

        yMin = yCenter - scaledHeight;

        // Both bounds are inclusive, so a tap on an edge counts; a tap at (100, 190) hits in dual
        // pane but misses in single pane.
        boolean withinXBorders = P.x >= xMin && P.x <= xMax;
        boolean withinYBorders = P.y >= yMin && P.y <= yMax;

        return withinXBorders && withinYBorders;
    }
}
