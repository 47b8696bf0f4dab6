/*
 * Represents a tutorial made of images or a single video. It is parsed from JSON and saved in
 * tutorial_object. The image list is held twice: Gson fills a plain list that is never stored, and
 * ORMLite fills an eager collection of TutorialAsset rows that point back here. Each of the two
 * lists has its own getter.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/*
 * Holds the data for a tutorial: its images or video
 */
@DatabaseTable(tableName = "tutorial_object")
public class TutorialObject {

    /**
     * Holds the two type strings, Images and Video, that tutorialType values can be checked
     * against.
     */
    public static class TUTORIAL_TYPE {
        public static String IMAGE = "Images";
        public static String VIDEO = "Video";
    }

    @Expose
    @SerializedName("_id")
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Has no column, so it holds a value only in objects built from JSON. After a database load it
     * reads as 0.
     */
    @Expose
    @SerializedName("tutorial_object_id")
    private int tutorialId;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String tutorialName;

    @Expose
    @SerializedName("tutorial_type")
    @DatabaseField(columnName = "tutorial_type")
    private String tutorialType;

    /**
     * foreignAutoCreate inserts a new video asset when this object is created through its DAO. The
     * column then holds that asset's id.
     */
    @Expose
    @SerializedName("video")
    @DatabaseField(columnName = "video", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private TutorialAsset tutorialVideo;

    @Expose
    @SerializedName("images")
    private ArrayList<TutorialAsset> tutorialImages;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<TutorialAsset> foreignTutorialImages;

    public ArrayList<TutorialAsset> getSerialisedTutorialImages() {
        return tutorialImages;
    }

    /**
     * Copies the eager collection, so it works only on an object loaded through ORMLite. On an
     * object built by Gson the collection is null, and the copy throws a NullPointerException.
     */
    public ArrayList<TutorialAsset> getTutorialImages() {
        return new ArrayList<>(foreignTutorialImages);
    }

    public void setSerialisedTutorialImages(ArrayList<TutorialAsset> tutorialImages) {
        this.tutorialImages = tutorialImages;
    }

    public int getTutorialId() {
        return tutorialId;
    }

    public void setTutorialId(int tutorialId) {
        this.tutorialId = tutorialId;
    }

    public String getTutorialName() {
        return tutorialName;
    }

    public void setTutorialName(String tutorialName) {
        this.tutorialName = tutorialName;
    }

    public String getTutorialType() {
        return tutorialType;
    }

    public void setTutorialType(String tutorialType) {
        this.tutorialType = tutorialType;
    }

    public TutorialAsset getTutorialVideo() {
        return tutorialVideo;
    }

    public void setTutorialVideo(TutorialAsset tutorialVideo) {
        this.tutorialVideo = tutorialVideo;
    }
}
