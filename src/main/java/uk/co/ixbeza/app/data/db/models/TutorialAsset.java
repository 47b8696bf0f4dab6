/*
 * Describes one tutorial file as it comes from the server and as it is saved in tutorial_assets.
 * It is linked to its owning TutorialObject and carries a local downloaded flag. All members are
 * plain accessors over fields filled by Gson or ORMLite.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tutorial_assets")
public class TutorialAsset {

    /**
     * Local key generated by ORMLite. It is not part of the JSON.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Has no database column, so it is set only from the JSON. On an asset loaded from the table
     * it reads as 0.
     */
    @Expose
    @SerializedName("tutorial_asset_id")
    private int tutorialAssetId;

    @Expose
    @SerializedName("s3_key")
    @DatabaseField(columnName = "s3_key")
    private String s3Key;

    @Expose
    @SerializedName("size")
    @DatabaseField(columnName = "size")
    private int size;

    @Expose
    @SerializedName("original_filename")
    @DatabaseField(columnName = "original_filename")
    private String originalFilename;

    @Expose
    @SerializedName("image_height")
    @DatabaseField(columnName = "image_height")
    private int imageHeight;

    @Expose
    @SerializedName("image_width")
    @DatabaseField(columnName = "image_width")
    private int imageWidth;

    @Expose
    @SerializedName("needs_resize")
    @DatabaseField(columnName = "needs_resize")
    private boolean needsResize;

    /**
     * Back-reference to the owning tutorial. TutorialObject's eager collection is filled from
     * assets whose tutorial_object column points at it, so this must be set before saving for the
     * asset to appear there.
     */
    @DatabaseField(columnName = "tutorial_object", foreign = true)
    private TutorialObject tutorialObject;

    /**
     * Local-only flag that is not in the JSON, so a freshly parsed asset starts as false.
     */
    @DatabaseField
    private boolean downloaded;

    public TutorialAsset() {
    }

    public int getTutorialAssetId() {
        return tutorialAssetId;
    }

    public void setTutorialAssetId(int tutorialAssetId) {
        this.tutorialAssetId = tutorialAssetId;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public boolean isNeedsResize() {
        return needsResize;
    }

    public void setNeedsResize(boolean needsResize) {
        this.needsResize = needsResize;
    }

    public TutorialObject getTutorialObject() {
        return tutorialObject;
    }

    public void setTutorialObject(TutorialObject tutorialObject) {
        this.tutorialObject = tutorialObject;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
