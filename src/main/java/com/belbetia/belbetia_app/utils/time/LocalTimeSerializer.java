package com.belbetia.belbetia_app.utils.time;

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

/**
 * Used so that Joda {@link org.joda.time.LocalTime} objects can be serialized
 * and deserialized by Gson.
 */
public class LocalTimeSerializer implements JsonDeserializer<LocalTime>,
        JsonSerializer<LocalTime> {

    private static final DateTimeFormatter TIME_FORMAT = ISODateTimeFormat.timeNoMillis();

    @Override
    public LocalTime deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        // An empty string maps back to null, mirroring serialize, which writes "" for a null
        // value.
        if (value.length() == 0) {
            return null;
        } else {
            // Uses the ISO time parser, which accepts the written form (no offset, no milliseconds)
            // as well as an optional offset or fraction.
            return ISODateTimeFormat.timeParser().parseLocalTime(value);
        }

    }

    @Override
    public JsonElement serialize(LocalTime src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        String ret = "";
        if (src == null) {
            ret = "";
        } else {
            // Milliseconds of src are not written, so a round trip loses them.
            ret = TIME_FORMAT.print(src);
        }
        return new JsonPrimitive(ret);
    }
}
