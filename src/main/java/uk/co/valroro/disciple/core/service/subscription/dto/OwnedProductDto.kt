/*
 * Holds the name of one owned product, read through Gson from the JSON key "name".
 */
package uk.co.valroro.disciple.core.service.subscription.dto

import com.google.gson.annotations.SerializedName

data class OwnedProductDto(
        @SerializedName("name")
        val name: String)
