/*
 * Holds one process-wide set of per-game translated strings and looks up display text from it,
 * falling back to Android string resources. setTranslatedStrings parses a game's stored JSON into
 * a key-to-text map and clearTranslatedStrings drops it. localizedStringForKey prefers that map
 * only while GameManager reports a current game.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.IllegalFormatException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.managers.GameManager;

public class StringTranslator {


    private final Context context;
    private Map<String, String> translatedStrings;

    /**
     * Created on the first getInstance call and then reused, whatever context later callers pass.
     */
    private static StringTranslator instance = null;

    private StringTranslator(Context mContext) throws IOException {
        this.translatedStrings = null;
        this.context = mContext.getApplicationContext();
    }

    public static synchronized StringTranslator getInstance(Context mContext) {
        if (StringTranslator.instance == null) {
            try {
                if (mContext.getApplicationContext() != null) {
                    StringTranslator.instance = new StringTranslator(mContext.getApplicationContext());
                } else {
                    StringTranslator.instance = new StringTranslator(mContext);
                }
            } catch (IOException e) {
                throw new RuntimeException("Error initializing data: ", e);
            }
        }

        return StringTranslator.instance;
    }

    public synchronized void setTranslatedStrings(Game game) {
        // A null game, or one whose stored JSON is null, leaves the current map unchanged.
        if (game == null)
            return;

        String translatedStringsJSON = game.getTranslationStringsAsString();
        if (translatedStringsJSON != null) {
            Map<String, String> translatedStrings = new HashMap<>();
            try {
                JSONObject jStrings = null;

                // The stored JSON may carry a leading "null" prefix; strip it before parsing
                if (translatedStringsJSON.startsWith("null")) {
                    // For example, "null{\"a\":\"b\"}" parses as {"a":"b"}, while a bare "null"
                    // becomes empty and yields an empty map.
                    translatedStringsJSON = translatedStringsJSON.substring("null".length());
                }

                if (!TextUtils.isEmpty(translatedStringsJSON)) {
                    jStrings = new JSONObject(translatedStringsJSON);
                }
                if (jStrings != null) {
                    for (Iterator<String> it = jStrings.keys(); it.hasNext(); ) {
                        String key = it.next();
                        translatedStrings.put(key, jStrings.getString(key));
                    }
                }
            } catch (JSONException e) {
                // Keys read before the parse error stay in the map, and that partial map still
                // replaces the old one below.
                Log.e("WG", "Error parsing jObject");
                FirebaseUtils.crashLogMessage("Error parsing jObject");
                FirebaseUtils.crashLogException(e);
            }
            this.translatedStrings = translatedStrings;
        }
    }

    public void clearTranslatedStrings() {
        // With no map, localizedStringForKey returns resource strings only.
        this.translatedStrings = null;
    }

    /**
     * Returns a translated string for a particular ID using the resources file as a fallback if it fails.
     *
     * @param resId  The resource ID of the string.
     * @param string The key of the string in the translated strings.
     * @param args   The arguments to format the string if needed.
     * @return The translated string.
     */
    public String localizedStringForKey(int resId, String string, Object... args) {
        if ((GameManager.getInstance(context).getCurrentGame() != null) && (translatedStrings != null) && translatedStrings.containsKey(string)) {
            try {
                // A translation whose format specifiers do not match args throws
                // IllegalFormatException, which is logged before falling through to the resource
                // string.
                return String.format(translatedStrings.get(string), args);
            } catch (IllegalFormatException e) {
                FirebaseUtils.crashLogMessage("Error parsing string");
                FirebaseUtils.crashLogException(e);
            }
        }
        String resourcesString = "";
        try {
            // If the resource string needs more arguments than were given, the empty string set
            // above is returned; other resource errors, such as an unknown resId, are not caught
            // here.
            resourcesString = context.getString(resId, args);
        } catch (MissingFormatArgumentException e) {
            e.printStackTrace();
        }
        return resourcesString;
    }
}
