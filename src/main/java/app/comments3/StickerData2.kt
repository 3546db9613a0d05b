/*
 * Holds a sticker's id and url and is equal by both. id is private, so only url is readable from
 * outside, and toString labels the object StickerData.
 */
package app.comments3

class StickerData2(
    private val id: String,
    val url: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerData2) return false

        if (id != other.id) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "StickerData(id=$id, url=$url)"
    }
}
