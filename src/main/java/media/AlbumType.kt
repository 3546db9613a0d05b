/*
 * Lists album kinds, each paired with the string the server uses.
 */
package media

enum class AlbumType(val serverName: String) {
    EXCLUSIVE("exclusive"),
    ALBUM("album"),
    EP("ep"),
    SINGLE("single");
}
