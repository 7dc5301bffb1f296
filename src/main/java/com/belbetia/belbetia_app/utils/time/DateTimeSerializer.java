/*
 * Converts Joda DateTime values to and from yyyy-MM-dd JSON strings for Gson. An empty string
 * becomes null, and null is written as an empty string, so only the calendar date survives a round
 * trip.
 */
package com.belbetia.belbetia_app.utils.time;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Used so that Joda {@link org.joda.time.DateTime} objects can be serialized
 * and deserialized by Gson.
 */
public class DateTimeSerializer implements JsonDeserializer<DateTime>,
        JsonSerializer<DateTime> {

    /**
     * The ISO date formatter has no time fields. Serializing drops the time of day, and parsing
     * yields midnight in the default zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = ISODateTimeFormat.date();

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        // Only the empty string counts as absent. Any other text not in yyyy-MM-dd form makes the
        // parser throw IllegalArgumentException.
        if (value.length() == 0) {
            return null;
        } else {
            return DATE_FORMAT.parseDateTime(value);
        }

    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        String ret = "";
        if (src == null) {
            ret = "";
        } else {
            ret = DATE_FORMAT.print(src);
        }
        return new JsonPrimitive(ret);
    }
}
