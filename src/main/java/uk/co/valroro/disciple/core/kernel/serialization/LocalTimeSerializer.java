/*
 * Converts Joda LocalTime values to and from JSON strings for Gson. It uses the ISO time text with
 * hours, minutes, seconds and milliseconds that LocalTime.toString writes.
 */
package uk.co.valroro.disciple.core.kernel.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalTime;

/**
 * Json simple LocalTime serializer (ISO 8601 text)
 */
public class LocalTimeSerializer implements JsonDeserializer<LocalTime>, JsonSerializer<LocalTime> {

    @Override
    public JsonElement serialize(LocalTime object, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(object.toString());
    }

    @Override
    public LocalTime deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // parse accepts ISO local time text; anything else throws, which fails the surrounding
        // Gson read.
        return LocalTime.parse(element.getAsString());
    }
}
