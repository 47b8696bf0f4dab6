package uk.co.ixbeza.app.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Helper class to upload files to an Amazon AWS S3 bucket using the endpoint url and parameters provided.
 * Each upload request should contain a callback.
 *
 * Upload result contract:
 * - callback non-null → onSuccess() on HTTP 2xx, onFailure(e) otherwise.
 * - callback null      → any failure THROWS a RuntimeException.
 *
 * Failures are logged at WGLog.e including key, message and the exception.
 */
public class AmazonS3Uploader {
    /**
     * Matches the first three-digit number after "HTTP " in an exception message, e.g. "HTTP 403"
     * gives 403; used only when no HttpStatusException carries the code.
     */
    private static final Pattern HTTP_STATUS_PATTERN = Pattern.compile("HTTP (\\d{3})");

    /**
     * Upload a local file to the endpoint with the parameters provided.
     * @param baseUrl - string with base URL for upload endpoint
     * @param params - form fields of the signed S3 POST request
     * @param file - local file to upload
     * @param fileName - Name to be used during upload
     * @param contentTypeString - MimeType as a string of the media being uploaded.
     * @param callback - Callback to receive calls on success and failure.
     */
    public static void uploadFile(final String baseUrl,
                                  final Map<String, String> params,
                                  final File file,
                                  final String fileName,
                                  final String contentTypeString,
                                  final UploaderCallbackInterface callback) {

        // A missing path or a directory fails here, before any request is built, so the server
        // never receives an empty or invalid file part.
        if (file == null || !file.exists() || !file.isFile()) {
            IOException e = new IOException("Local upload file does not exist: "
                    + (file != null ? file.getAbsolutePath() : "null"));
            WGLog.e("s3_upload_failed: local file missing", LogCategory.FILE, e);
            notifyFailure(callback, e);
            return;
        }
        // A zero-length file is rejected too; with a null callback this throws instead of
        // reporting.
        if (file.length() <= 0) {
            IOException e = new IOException("Local upload file is empty: " + file.getAbsolutePath());
            WGLog.e("s3_upload_failed: local file empty path=" + file.getAbsolutePath(), LogCategory.FILE, e);
            notifyFailure(callback, e);
            return;
        }

        // The byte count is recorded before the request so a later crash report shows the size
        // that was being sent.
        FirebaseUtils.crashSetString("s3_upload_bytes", String.valueOf(file.length()));
        RequestBody fileBody = RequestBody.create(MediaType.parse(contentTypeString), file);
        upload(baseUrl, params, fileBody, fileName, callback);
    }

    /**
     * Upload an InputStream to the endpoint with the parameters provided.
     * The stream is closed once it has been written (success or failure).
     * @param baseUrl - string with base URL for upload endpoint
     * @param params - form fields of the signed S3 POST request
     * @param fileName - Name to be used during upload
     * @param contentTypeString - MimeType as a string of the media being uploaded.
     * @param callback - Callback to receive calls on success and failure.
     */
    public static void postSocket(final String baseUrl,
                                  final Map             params,
                                  final InputStream     stream,
                                  final long            streamLength,
                                  final String          fileName,
                                  final String          contentTypeString,
                                  final UploaderCallbackInterface callback) {

        // A null stream fails at once; there is nothing to close.
        if (stream == null) {
            IOException e = new IOException("Upload InputStream is null");
            WGLog.e("s3_upload_failed: null InputStream", LogCategory.FILE, e);
            notifyFailure(callback, e);
            return;
        }
        // The stream is closed here because writeTo, which normally closes it, will never run on
        // this path.
        if (streamLength <= 0) {
            try { stream.close(); } catch (IOException ioe) { /* ignore */ }
            IOException e = new IOException("Upload stream length is invalid: " + streamLength);
            WGLog.e("s3_upload_failed: invalid stream length=" + streamLength, LogCategory.FILE, e);
            notifyFailure(callback, e);
            return;
        }

        FirebaseUtils.crashSetString("s3_upload_bytes", String.valueOf(streamLength));
        final MediaType mediaType = MediaType.parse(contentTypeString);
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // The declared length must equal the bytes the stream yields, since the multipart
                // body sends this value as the part's length.
                return streamLength;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Closing the Okio source closes the wrapped stream; if wrapping failed, the raw
                // stream is closed instead, so it is closed exactly once on every path.
                Source source = null;
                try {
                    source = Okio.source(stream);
                    sink.writeAll(source);
                } finally {
                    try {
                        if (source != null) {
                            source.close();
                        } else {
                            stream.close();
                        }
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
        };
        upload(baseUrl, params, fileBody, fileName, callback);
    }

    /**
     * Performs the upload itself. On rejection the HTTP response body is included
     * (truncated) in the logged failure so the reason is visible.
     */
    private static void upload(final String baseUrl,
                               final Map<String, String> params,
                               final RequestBody fileBody,
                               final String fileName,
                               final UploaderCallbackInterface callback) {
        // The key is read before validation so failures can still be logged and tagged with it; it
        // stays null if params is null.
        final String key = params != null ? params.get("key") : null;
        if (key != null) {
            FirebaseUtils.crashSetString("s3_key", key);
        }

        try {
            if (baseUrl == null || baseUrl.isEmpty()) {
                throw new IOException("S3 upload URL is empty");
            }
            if (params == null) {
                throw new IOException("S3 upload params are null");
            }
            // Every field in FORM_FIELD_ORDER must be present and non-null; addFormDataPart below
            // is only given validated values.
            for (String required : FORM_FIELD_ORDER) {
                if (!params.containsKey(required) || params.get(required) == null) {
                    throw new IOException("Missing required S3 form field: " + required);
                }
            }

            WGLog.d("s3_upload_start key=" + key + " fileName=" + fileName, LogCategory.FILE);

            // Form fields go in a fixed order, followed by the file part
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            // Fields are added in FORM_FIELD_ORDER and the file part is always last.
            for (String required : FORM_FIELD_ORDER) {
                requestBodyBuilder.addFormDataPart(required, params.get(required));
            }
            // A null fileName becomes "upload" so the file part always has a filename.
            requestBodyBuilder.addFormDataPart("file", fileName != null ? fileName : "upload", fileBody);

            // Send HTTP Request
            Request request = new Request.Builder()
                    .url(ServerSettings.url(baseUrl))
                    .header("Accept", "*/*")
                    .post(requestBodyBuilder.build())
                    .build();

            // try-with-resources closes the response even when a non-2xx status throws below.
            try (Response response = CLIENT.newCall(request).execute()) {
                int code = response.code();
                FirebaseUtils.crashSetInt("s3_http_status", code);
                ResponseBody responseBody = response.body();
                String bodyText = "";
                if (responseBody != null) {
                    try {
                        // The body is read only for the error message; a read failure leaves it
                        // empty and does not replace the HTTP status error.
                        bodyText = responseBody.string();
                    } catch (IOException readErr) {
                        bodyText = "";
                    }
                }
                if (code < 200 || code >= 300) {
                    String trimmed = bodyText;
                    // Error bodies longer than 500 characters are cut to 500 plus an ellipsis to
                    // bound the log and exception size.
                    if (trimmed.length() > 500) {
                        trimmed = trimmed.substring(0, 500) + "…";
                    }
                    throw new HttpStatusException(code,
                            "S3 upload failed with HTTP " + code + (trimmed.isEmpty() ? "" : ": " + trimmed));
                }
                WGLog.i("s3_upload_succeeded http=" + code + " key=" + key, LogCategory.FILE);
            }

            // Run callback in success
            if (callback != null) {
                // onSuccess runs outside the response block but inside the outer try, so its
                // exceptions must be caught here or onFailure would also be called.
                try {
                    callback.onSuccess();
                } catch (Exception cb) {
                    // Never let a faulty callback trigger the failure path (double-invocation)
                    WGLog.e("s3_upload_success_callback_failed key=" + key + " error="
                            + (cb.getMessage() != null ? cb.getMessage() : cb.toString()), LogCategory.FILE, cb);
                }
            }

        } catch (Exception error) {
            // The status comes from HttpStatusException when possible, otherwise from the message
            // text; -1 means none was found and nothing is recorded.
            int code = -1;
            if (error instanceof HttpStatusException) {
                code = ((HttpStatusException) error).statusCode;
            } else {
                code = extractHttpStatus(error.getMessage());
            }
            if (code > 0) {
                FirebaseUtils.crashSetInt("s3_http_status", code);
            }
            WGLog.e("s3_upload_failed key=" + key + " error="
                    + (error.getMessage() != null ? error.getMessage() : error.toString()), LogCategory.FILE, error);
            notifyFailure(callback, error);
        }
    }

    private static int extractHttpStatus(String message) {
        if (message == null) return -1;
        Matcher matcher = HTTP_STATUS_PATTERN.matcher(message);
        if (matcher.find()) {
            try { return Integer.parseInt(matcher.group(1)); } catch (NumberFormatException ignore) { }
        }
        return -1;
    }

    /** Route failures consistently: callback path vs the intentional throw-on-failure contract. */
    private static void notifyFailure(UploaderCallbackInterface callback, Exception error) {
        // With a callback, the failure is delivered and the method returns normally; without one,
        // checked exceptions are wrapped so callers always see a RuntimeException.
        if (callback != null) {
            callback.onFailure(error);
        } else if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        } else {
            throw new RuntimeException(error);
        }
    }

    /**
     * Carries the HTTP status so the catch block can read it without parsing the message.
     */
    public static class HttpStatusException extends IOException {
        public final int statusCode;
        HttpStatusException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    /**
     * Each name is both required and sent in this order ahead of the file part.
     */
    private static final String[] FORM_FIELD_ORDER = new String[] {
            "key", "acl", "success_action_status", "policy", "AWSAccessKeyId", "Content-Type", "signature"
    };

    /**
     * One client is shared across all uploads; the write timeout is long to allow large files.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build();

    /**
     * Callback interface for upload results.
     */
    public interface UploaderCallbackInterface {
        public void onSuccess();
        public void onFailure(Exception e);
    }
}
