/*
 * Wraps one untyped value whose meaning depends on where the loader is used. It also maps a file
 * name to a MIME type for served and shared files.
 */
package webasset;

import java.net.URLConnection;

// Holds the list of routes, a route's handler, or the activity whose assets are read.
public final class AssetLoader {
    public final Object content;

    public AssetLoader(Object content) {
        this.content = content;
    }

    // From the file name; text/plain when none is known.
    public static String guessMimeType(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "text/plain" : type;
    }
}
