/*
 * Holds optional opt-in and digest email flags and turns them into a map by serialising to JSON
 * with Gson and parsing the result back.
 */
package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

data class DigestEmailRequestDto(
        val globalOptInAsked: Boolean?,
        val globalOptInAskedModal: Boolean?,
        val globalOptOut: Boolean?,
        val globalOptIn: Boolean?,
        val digestEmail: Boolean?
) {

    fun toHashMap(): Map<String, Boolean> {

        val typeToken = object : TypeToken<Map<String, Boolean>>(){}.type
        // Snake-case naming turns globalOptInAsked into global_opt_in_asked, and Gson skips null
        // flags by default, so they are absent from the map.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        return gson.fromJson(gson.toJson(this), typeToken)

    }
}
