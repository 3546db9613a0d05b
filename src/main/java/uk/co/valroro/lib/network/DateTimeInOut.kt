/*
 * Lets Gson read and write Joda DateTime values as strings. Reading parses the element's string
 * and gives the result in the device's default time zone. If the element is not a primitive, or
 * the text or zone cannot be parsed, it falls back to the current time. Writing uses the
 * DateTime's toString form, or JSON null when given null.
 */
package uk.co.valroro.lib.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object DateTimeInOut : JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DateTime {
        return try {
            // The JVM default zone is looked up again on each call.
            val zone = DateTimeZone.forID(TimeZone.getDefault().id)
            DateTime(json.asJsonPrimitive.asString, zone)
        } catch (e: IllegalStateException) {
            // IllegalStateException is thrown when json is not a primitive
            DateTime.now()
        } catch (e: IllegalArgumentException) {
            // the value or the zone cannot be parsed
            DateTime.now()
        }
    }

    override fun serialize(
        dateTime: DateTime?,
        type: Type?,
        jsonSerializationContext: JsonSerializationContext?
    ): JsonElement {
        return if (dateTime == null) {
            JsonNull.INSTANCE
        } else {
            JsonPrimitive(dateTime.toString())
        }
    }
}
