/*
 * Converts Joda DateTime values to and from JSON strings for Gson, writing ISO 8601 date-time text
 * and parsing that text back into a DateTime.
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

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Json simple DateTime serializer
 */
public class DateTimeSerializer implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

    @Override
    public JsonElement serialize(DateTime object, Type type, JsonSerializationContext context) {
        // The no-millis format drops sub-second precision, so a value written and read back loses
        // its milliseconds.
        DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();
        return new JsonPrimitive(fmt.print(object));
    }

    @Override
    public DateTime deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // The element must hold a string that DateTime.parse accepts; otherwise an exception is
        // thrown.
        return DateTime.parse(element.getAsString());
    }
}
