/*
 * Gson adapter that writes and reads Joda LocalDate values as ISO dates of the form yyyy-MM-dd,
 * with no time or zone involved.
 */
package com.belbetia.google_api.time;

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

public class LocalDateSerializer implements JsonDeserializer<LocalDate>, JsonSerializer<LocalDate> {

    private static final DateTimeFormatter DATE_FORMAT = ISODateTimeFormat.date();

    @Override
    public LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String str = json.getAsString();
        // An empty string reads as null; it pairs with serialize, which writes a null date as an
        // empty string rather than JSON null.
        if (str.length() == 0) {
            return null;
        }
        // Input that doesn't match the pattern makes the parser throw IllegalArgumentException,
        // which propagates to Gson's caller.
        return DATE_FORMAT.parseLocalDate(str);
    }

    @Override
    public JsonElement serialize(LocalDate src, Type typeOfSrc, JsonSerializationContext context) {
        String str = src == null ? "" : DATE_FORMAT.print(src);
        return new JsonPrimitive(str);
    }

}
