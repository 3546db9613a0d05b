/*
 * Turns raw control-channel JSON into a ControlChannelDto with Gson, returning null instead of
 * throwing when parsing fails. A nested adapter converts the action field through each constant's
 * serialName, so unknown actions become INVALID rather than failing the parse.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class LiveStreamMessageParser {

    /**
     * Explicit SerializedName annotations take precedence over this naming policy, and the
     * registered adapter replaces Gson's default enum handling for actions.
     */
    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(ControlChannelActionDto::class.java, ControlChannelActionDtoSerializer())
        .create()

    fun parse(
        rawJson: String
    ): ControlChannelDto? {
        var result: ControlChannelDto? = null
        try {
            // Any exception here, including a failed cast, leaves result null.
            result = gson.fromJson(rawJson, ControlChannelDto::class.java) as ControlChannelDto
        } catch (e: Exception) {
            // Unparseable payloads are reported as null
        }

        return result
    }

    class ControlChannelActionDtoSerializer :
        JsonSerializer<ControlChannelActionDto>,
        JsonDeserializer<ControlChannelActionDto> {

        override fun serialize(
            src: ControlChannelActionDto?, typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement =
            JsonPrimitive(src?.serialName ?: "")

        /**
         * A JSON string such as Streaming maps to STREAMING, while lowercase streaming, an object
         * or an array all fall through to INVALID because matching is case-sensitive.
         */
        override fun deserialize(
            json: JsonElement?, typeOfT: Type?,
            context: JsonDeserializationContext?
        ): ControlChannelActionDto =
            json?.let {
                when {
                    it.isJsonPrimitive -> it.asString.let(::create)
                    else -> null
                }
            } ?: ControlChannelActionDto.INVALID

        /**
         * Linear search over all constants; returns null when no serialName matches.
         */
        private fun create(serialName: String): ControlChannelActionDto? =
            ControlChannelActionDto.values().find { serialName == it.serialName }
    }
}
