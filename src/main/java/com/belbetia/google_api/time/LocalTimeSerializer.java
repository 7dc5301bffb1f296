/*
 * Gson adapter for Joda LocalTime that writes times with the ISO timeNoMillis format but reads
 * them with the more lenient ISO time parser.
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

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class LocalTimeSerializer implements JsonDeserializer<LocalTime>, JsonSerializer<LocalTime> {

    private static final DateTimeFormatter TIME_FORMAT = ISODateTimeFormat.timeNoMillis();

    @Override
    public LocalTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String str = json.getAsString();
        // An empty string reads as null, the same text serialize writes for a null time.
        if (str.length() == 0) {
            return null;
        }
        // The time parser accepts forms the writer never produces, such as 10:15 without seconds
        // or a value with fractional seconds, so reading is wider than writing.
        return ISODateTimeFormat.timeParser().parseLocalTime(str);
    }

    @Override
    public JsonElement serialize(LocalTime src, Type typeOfSrc, JsonSerializationContext context) {
        String str = src == null ? "" : TIME_FORMAT.print(src);
        return new JsonPrimitive(str);
    }

}
