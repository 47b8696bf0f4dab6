/*
 * Spring HTTP message converter whose Gson reads and writes only fields marked with Gson's Expose
 * annotation; all other fields are skipped in both directions.
 */
package uk.co.ixbeza.app.zzunused;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.springframework.http.converter.json.GsonHttpMessageConverter;

public class CustomGsonHttpMessageConverter extends GsonHttpMessageConverter {

    public CustomGsonHttpMessageConverter()
    {
        super();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        this.setGson(gson);
    }
}
