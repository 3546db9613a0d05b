/*
 * Maps the wire names of post content kinds to constants. Matching is exact, so "Image" or null
 * gives TEXT.
 */
package uk.co.valroro.disciple.core.kernel.model.value

/**
 * What a post or comment mainly shows; the wire value is the lower-case name.
 */
enum class MediaType(val value: String) {
    TEXT("text"),
    IMAGE("image"),
    GIF("gif"),
    VIDEO("video");

    companion object {
        /**
         * An unknown or missing name reads as TEXT.
         */
        fun getByName(name: String?): MediaType = values().firstOrNull { it.value == name } ?: TEXT
    }
}
