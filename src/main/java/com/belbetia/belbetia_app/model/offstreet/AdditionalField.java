package com.belbetia.belbetia_app.model.offstreet;

/**
 * A field the provider asks for before booking. Key, label and type come from the API settings
 * (AppSettings.getAdditionalField); the value is what the user entered, sent with the booking.
 * Type is one of number, datetime, tel, boolean, date, time, email; anything else is plain text.
 */
public class AdditionalField {
    private String key;
    private String label;
    private String type;
    private String value;

    public AdditionalField(String key, String label, String type) {
        this.key = key;
        this.label = label;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
