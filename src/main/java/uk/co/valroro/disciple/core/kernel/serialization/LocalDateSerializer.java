/*
 * Converts Joda LocalDate values to and from JSON strings for Gson. It writes the ISO
 * year-month-day form, which LocalDate.parse reads back.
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

import org.joda.time.LocalDate;

/**
 * Json simple LocalDate serializer (ISO 8601 text)
 */
public class LocalDateSerializer implements JsonDeserializer<LocalDate>, JsonSerializer<LocalDate> {

    @Override
    public JsonElement serialize(LocalDate object, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(object.toString());
    }

    @Override
    public LocalDate deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // A string that is not an ISO date makes parse throw, which fails the surrounding Gson
        // read.
        return LocalDate.parse(element.getAsString());
    }
}
