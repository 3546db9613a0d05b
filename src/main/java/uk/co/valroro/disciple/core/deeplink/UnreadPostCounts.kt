/*
 * Holds unread counts per wall in one mutable map. Its companion keeps a single Gson adapter
 * instance that turns the counts into a flat JSON object and back.
 */
package uk.co.valroro.disciple.core.deeplink

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Unread post counts by wall id, as sent in startup responses and push payloads.
 */
class UnreadPostCounts(private val data: HashMap<String, Int> = HashMap()) {

    /**
     * Returns the live map, not a copy, so changes made through it or through resetCount are seen
     * by every holder of this object.
     */
    fun getData(): HashMap<String, Int> = data

    /**
     * Sets the wall's count to 0, and adds an entry when the wall id was not present yet.
     */
    fun resetCount(wallId: String) {
        data[wallId] = 0
    }

    override fun toString(): String = "UnreadPostCounts(data=$data)"

    companion object {
        val unreadPostsCountsInOut = UnreadPostsCountsInOut()

        /**
         * Reads and writes the counts as a flat JSON object of wall id to count.
         */
        class UnreadPostsCountsInOut : JsonDeserializer<UnreadPostCounts>, JsonSerializer<UnreadPostCounts> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): UnreadPostCounts {
                val counts = HashMap<String, Int>()
                // Anything other than a JSON object, including null, gives empty counts. Values
                // that are objects or arrays are skipped, so {"a":3,"b":{}} gives only a=3.
                if (json != null && json.isJsonObject) {
                    for ((key, value) in json.asJsonObject.entrySet()) {
                        if (value.isJsonPrimitive) counts[key] = value.asInt
                    }
                }
                return UnreadPostCounts(counts)
            }

            override fun serialize(src: UnreadPostCounts?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
                val json = JsonObject()
                // A null source serializes to an empty JSON object.
                src?.getData()?.forEach { (key, value) -> json.addProperty(key, value) }
                return json
            }
        }
    }
}
