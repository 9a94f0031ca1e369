package netutils;

import java.net.MalformedURLException;
import java.net.URL;

/** Turns text into a URL for callers that can't take the checked exception. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** The URL that the text names, or null when the text is null or not a URL. */
    public static URL toUrl(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new URL(text);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
