/*
 * Maps one row of image_answers, holding two string keys and a local downloaded flag. ORMLite
 * persists the annotated fields, Gson maps them to JSON names, and getters and setters are the
 * only behaviour.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="image_answers")
public class ImageAnswer implements Serializable {
    private static final long serialVersionUID = -8514192454392642368L;

    /**
     * Assigned by the database on insert through generatedId, so a newly built object holds 0
     * until it is created.
     */
    @DatabaseField(generatedId=true)
    @Expose
    @SerializedName("id")
    public int id;

    @DatabaseField
    @Expose
    @SerializedName("key")
    private String key;

    @DatabaseField
    @Expose
    @SerializedName("s3_key")
    public String s3Key;

    /**
     * Has no Expose or SerializedName annotation, unlike the fields above; as a primitive it reads
     * false until set.
     */
    @DatabaseField
    private boolean downloaded;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
