package com.belbetia.belbetia_app.utils;

import java.util.Locale;

/**
 * Converts between Locales and language tags of the form "en-US" (speech recognition, Google
 * Speech) and reads SDL language codes such as "EN-US".
 */
public class LocaleHelper {

    /**
     * "en-US" for Locale.US, "de" for a locale without a country.
     */
    public static String getLanguageTagByLocale(Locale locale) {
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * "en-US" gives Locale("en", "US"), "de" gives Locale("de").
     */
    public static Locale getLocaleByLanguageTag(String languageTag) {
        String[] parts = languageTag.split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * An SDL code ("EN-US", "de_DE", "fr") becomes a language tag ("en-US", "de-DE", "fr"). A
     * language name ("German" or "Deutsch") becomes its language code ("de"). Anything else is
     * returned unchanged.
     */
    public static String transformToLanguageTag(String language) {
        String code = language.trim().replace('_', '-');
        if (code.matches("[A-Za-z]{2,3}(-[A-Za-z]{2})?")) {
            String[] parts = code.split("-");
            String tag = parts[0].toLowerCase(Locale.ROOT);
            return parts.length > 1 ? tag + "-" + parts[1].toUpperCase(Locale.ROOT) : tag;
        }
        for (Locale locale : Locale.getAvailableLocales()) {
            if (code.equalsIgnoreCase(locale.getDisplayLanguage(Locale.ENGLISH))
                    || code.equalsIgnoreCase(locale.getDisplayLanguage(locale))) {
                return locale.getLanguage();
            }
        }
        return language;
    }
}
