/*
 * Gson data holder for one image version's URLs, file type and pixel size.
 */
package storage

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null. The SerializedName keys are camelCase, and they stay that way even
 * under an underscore naming policy.
 */
data class ImageVersionMapping internal constructor(
        @SerializedName("baseUrl")
        val baseUrl: String? = null,

        @SerializedName("thumbnailUrl")
        val thumbnailUrl: String? = null,

        @SerializedName("extension")
        val extension: String? = null,

        @SerializedName("mimeType")
        val mimeType: String? = null,

        @SerializedName("width")
        val width: Int? = null,

        @SerializedName("height")
        val height: Int? = null
)
