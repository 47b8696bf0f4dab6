package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Both the request and the reply of /signed_urls: the app sends the file extension and key
 * prefix, and the server answers with the bucket, key and POST policy for the S3 upload.
 */
public class SignedUrl {
    /**
     * The app fills in only the extension and the prefix. Bucket, key, policy, signature and
     * access_key come from the server's reply.
     */
    @SerializedName("extension")
    @Expose
    String extension;

    @SerializedName("prefix")
    @Expose
    String prefix;

    @SerializedName("bucket")
    @Expose
    String bucket;

    @SerializedName("key")
    @Expose
    String key;

    @SerializedName("policy")
    @Expose
    String policy;

    @SerializedName("signature")
    @Expose
    String signature;

    /**
     * The underscore matches the reply's JSON key, and the getter keeps the same name.
     */
    @SerializedName("access_key")
    @Expose
    String access_key;

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getAccess_key() {
        return access_key;
    }
}
