package app.display;

import android.net.Uri;

/**
 * Links given without a scheme, such as "www.example.com/spec.pdf", are opened as web pages.
 */
public class UrlUtils {

    public static boolean isSpecialUrl(String url) {
        // Null is not special; any link with a scheme, such as https or mailto, is left as given.
        return url != null && Uri.parse(url).getScheme() == null;
    }

    public static Uri toSpecialUri(String url) {
        // Always prefixes http.
        return Uri.parse("http://" + url);
    }
}
