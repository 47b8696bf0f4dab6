/*
 * Links one Location to a MapRoute with two flags, navigation use and whether the point lies on
 * the route, and is Serializable so it can be stored inside MapRoute's serialized location list.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "map_route_location")
public class MapRouteLocation implements Serializable {
    private static final long serialVersionUID = -3536781097194126733L;

    @DatabaseField(generatedId=true)
    public int id;

    @DatabaseField(columnName = "server_id", canBeNull = false)
    @Expose
    @SerializedName("id")
    private int serverId;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("map_route")
    private MapRoute mapRoute;

    @DatabaseField(columnName = "is_nav", defaultValue = "0")
    @Expose
    @SerializedName("is_nav")
    private Boolean isUsedForNavigation = false;

    /**
     * Initialisers run in order, so this starts as false, the value isUsedForNavigation holds at
     * this point, not the column default of 1, which belongs to the table definition.
     */
    @DatabaseField(columnName = "on_route", defaultValue = "1")
    @Expose
    @SerializedName("on_route")
    private Boolean onRoute = isUsedForNavigation;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("location")
    private Location location;

    public Location getLocation() {
        return location;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Boolean.TRUE.equals maps a null field to false, whereas getOnRoute returns its Boolean as
     * stored, null included.
     */
    public boolean isUsedForNavigation() {
        return Boolean.TRUE.equals(isUsedForNavigation);
    }

    public Boolean getOnRoute() {
        return onRoute;
    }
}
