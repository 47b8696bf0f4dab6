// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably SDK
// isn't available here; this builds the Gson objects the app publishes as message data.
package io.ably.lib.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class JsonUtils {
    public static JsonUtilsObject object() {
        return new JsonUtilsObject();
    }

    public static class JsonUtilsObject {
        private final JsonObject json = new JsonObject();

        /** Takes null, a JsonElement, a JsonUtilsObject, a String, Number, Boolean or Character. */
        public JsonUtilsObject add(String key, Object value) {
            if (value == null) json.add(key, JsonNull.INSTANCE);
            else if (value instanceof JsonElement) json.add(key, (JsonElement) value);
            else if (value instanceof JsonUtilsObject) json.add(key, ((JsonUtilsObject) value).toJson());
            else if (value instanceof Number) json.addProperty(key, (Number) value);
            else if (value instanceof Boolean) json.addProperty(key, (Boolean) value);
            else if (value instanceof Character) json.addProperty(key, (Character) value);
            else json.addProperty(key, value.toString());
            return this;
        }

        public JsonObject toJson() {
            return json;
        }
    }
}
