/*
 * Maps the view-type strings to layout modes, falling back to FOLDER for null or unknown values.
 */
package archive

enum class ViewType(val value: String) {
    GALLERY("gallery"),
    ARTICLE_LIST("article_list"),
    FOLDER("folder"),
    LIST("list");

    companion object {
        fun fromValue(value: String?) = values().find { it.value == value } ?: FOLDER
    }
}
