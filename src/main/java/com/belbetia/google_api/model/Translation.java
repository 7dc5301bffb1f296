package com.belbetia.google_api.model;

import java.util.List;

/**
 * A Translate v2 reply, {"data":{"translations":[{"translatedText":...}]}}, together with the
 * query and languages it was asked for. Gson fills data; TranslateApi sets the rest.
 */
public class Translation {

    private Data data;
    private String query;
    private String from;
    private String to;

    public Translation() {
    }

    /**
     * An untranslated result for the given request.
     */
    public Translation(String query, String from, String to) {
        this.query = query;
        this.from = from;
        this.to = to;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * The first translated text of the reply, or null when nothing came back.
     */
    public String getTranslation() {
        if (data == null || data.translations == null || data.translations.isEmpty()) {
            return null;
        }
        return data.translations.get(0).translatedText;
    }

    public boolean isTranslated() {
        return getTranslation() != null;
    }

    private static class Data {
        private List<TranslatedText> translations;
    }

    private static class TranslatedText {
        private String translatedText;
    }
}
