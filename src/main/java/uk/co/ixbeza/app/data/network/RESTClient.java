/*
 * Builds the Retrofit client for the REST API. It uses a Gson converter limited to
 * Expose-annotated fields, an OkHttp client with 30-second connect and read timeouts, and a base
 * URL taken from ServerSettings.url. Each getClient call builds all three afresh instead of
 * reusing an earlier instance.
 */
package uk.co.ixbeza.app.data.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import uk.co.ixbeza.app.utils.ServerSettings;

public class RESTClient {

    private static final String TAG = "RESTClient";

    public static Retrofit getClient() {

        // A model field without Expose is skipped both when request bodies are written and when
        // responses are read.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);

        OkHttpClient streamingClient = httpClient.build();

        return new Retrofit.Builder()
                .baseUrl(ServerSettings.url("https://api.example"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(streamingClient)
                .build();
    }
}
