/*
 * Lists the archive item kinds, each paired with the exact string used on the wire, and converts
 * between the two.
 */
package archive

enum class FileType(val value: String) {
    IMAGE("Image"),
    VIDEO("Video"),
    LIVE_STREAM("LiveStream"),
    AUDIO("Track"),
    FOLDER("Folder"),
    DOCUMENT("Document"),
    UNKNOWN("Unknown"),
    ARTICLE("Article");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * The match is exact and case-sensitive, so "track" or null falls back to FOLDER.
         */
        fun fromValue(value: String?): FileType {
            var fileType = FOLDER
            for (type in FileType.values()) {
                if (type.value == value) {
                    fileType = type
                }
            }
            return fileType
        }
    }
}
