package uk.co.ixbeza.app.utils;

/**
 * Where the game's server is. The URLs in the code are the defaults; the system property
 * "uk.co.ixbeza.app.server" (e.g. http://127.0.0.1:8089) sends them all to one other server: the
 * API host to its root, every other host to /host/path on it.
 */
public final class ServerSettings {

    public static final String PROPERTY = "uk.co.ixbeza.app.server";
    private static final String API_HOST = "api.example";

    private ServerSettings() {
    }

    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        // Without the property, or for a URL that is not https, the URL is returned unchanged. The
        // property is read on every call.
        if (server == null || server.isEmpty() || !url.startsWith("https://")) {
            return url;
        }
        String rest = url.substring("https://".length());
        return rest.equals(API_HOST) || rest.startsWith(API_HOST + "/")
                ? server + rest.substring(API_HOST.length()) : server + "/" + rest;
    }
}
