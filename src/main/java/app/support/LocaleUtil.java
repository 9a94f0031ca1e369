/*
 * Picks the app's locale from the device default, reducing it to a small fixed set of language and
 * country pairs, and includes a tiny HTML helper.
 */
package app.support;

import java.util.Locale;

public abstract class LocaleUtil {

    /**
     * Always returns true.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Only the language decides the result for es, fr, it and de; for example, de_AT gives de_DE.
     * English gives en_GB only for the GB country, and any other language, such as pt_BR, falls
     * back to en_US.
     */
    public static Locale getAppLocale() {
        // PD supports "en"/"GB", "it", "fr", "es", "de"
        Locale appLocale = null;
        Locale locale = Locale.getDefault();
        final String defaultCountry = "US";
        String language = "en";
        String country = defaultCountry;
        if (locale.getLanguage().equalsIgnoreCase("es")) {
            language = "es";
            country = "ES";
        } else if (locale.getLanguage().equalsIgnoreCase("fr")) {
            language = "fr";
            country = "FR";
        } else if (locale.getLanguage().equalsIgnoreCase("it")) {
            language = "it";
            country = "IT";
        } else if (locale.getLanguage().equalsIgnoreCase("de")) {
            language = "de";
            country = "DE";
        } else if (locale.getLanguage().equalsIgnoreCase("en") && locale.getCountry()
                .equalsIgnoreCase("GB")) {
                language = "en";
                country = "GB";
        } else if (locale.getLanguage().equalsIgnoreCase("en") && locale.getCountry()
                .equalsIgnoreCase(defaultCountry)) {
            language = "en";
            country = defaultCountry;
        } else {
            language = "en";
            country = defaultCountry;
        }
        appLocale = new Locale(language, country);
        return appLocale;
    }

    /**
     * Wraps the text in bold tags without escaping it, so any markup in source is kept.
     */
    public static String bold(String source) {
        return "<b>" + source + "</b>";
    }
}
