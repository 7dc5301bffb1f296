/*
 * Converts Joda LocalDate values to and from yyyy-MM-dd JSON strings for Gson, treating an empty
 * string as null and writing null as an empty string.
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

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Used so that Joda {@link org.joda.time.LocalDate} objects can be serialized
 * and deserialized by Gson.
 */
public class LocalDateSerializer implements JsonDeserializer<LocalDate>,
        JsonSerializer<LocalDate> {

    /**
     * LocalDate carries no time or zone, so a value round-trips unchanged, unlike the DateTime
     * serializer, which loses the time of day.
     */
    private static final DateTimeFormatter DATE_FORMAT = ISODateTimeFormat.date();

    @Override
    public LocalDate deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        // Only the empty string is mapped to null. Text not in yyyy-MM-dd form makes the parser
        // throw IllegalArgumentException.
        if (value.length() == 0) {
            return null;
        } else {
            return DATE_FORMAT.parseLocalDate(value);
        }

    }

    @Override
    public JsonElement serialize(LocalDate src, Type typeOfSrc,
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
