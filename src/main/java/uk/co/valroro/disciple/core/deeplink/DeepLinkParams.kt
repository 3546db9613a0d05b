/*
 * Turns a parsed deep-link path into typed parameters for one kind of request. The companion's
 * create picks a constructor lambda by DeepLinkRequestType and falls back to GenericId for any
 * unmapped type. Each subclass reads its values once, at construction, from positional segments of
 * the path, most of them from position 1.
 */
package uk.co.valroro.disciple.core.deeplink

sealed class DeepLinkParams(
    val path: DeepLinkPath
) {

    /**
     * Null when the segment is missing or not a number; for Wall and HashTag it is also null
     * unless a caller passes one, because the factory passes only the path.
     */
    abstract val id: Long?

    class Messages(path: DeepLinkPath) : DeepLinkParams(path = path) {
        val conversationId = path.safeLongParam(1)
        override val id = conversationId
    }

    class Friends(path: DeepLinkPath) : DeepLinkParams(path = path) {
        val friendId = path.safeLongParam(1)
        override val id = friendId
    }

    class Wall(
        path: DeepLinkPath,
        override val id: Long? = null
    ) : DeepLinkParams(path = path) {
        val key = path.safeParam(1)
    }

    class Post(path: DeepLinkPath) : DeepLinkParams(path = path) {
        override val id = path.safeLongParam(1)
        /**
         * Read from position 3, so the path needs at least four segments; the value stays raw text
         * and is not parsed as a number.
         */
        val commentId = path.safeParam(3)
    }

    class Archive(
        path: DeepLinkPath
    ) : DeepLinkParams(path = path) {
        override val id = path.safeLongParam(1)

        /**
         * Shares position 1 with id: when segment 1 is "allcontent", id is null and this returns
         * true.
         */
        fun allContent(): Boolean {
            return "allcontent" == path.safeParam(1)
        }

        fun hasParams(): Boolean {
            return path.safeParam(1) != null
        }
    }

    class HashTag(
        path: DeepLinkPath,
        override val id: Long? = null
    ) : DeepLinkParams(path = path) {

        fun hash(): String? {
            // Adds a leading '#' when it is missing, so "kotlin" gives "#kotlin" and "#kotlin" is
            // returned as is; null when there is no segment 1.
            return path.safeParam(1)?.let { tag ->
                if (!tag.startsWith("#")) "#$tag" else tag
            }
        }
    }

    class GenericId(path: DeepLinkPath) : DeepLinkParams(path = path) {
        override val id = path.safeLongParam(1)
    }

    companion object {

        /**
         * WALLS, FAN_WALLS, GROUPS and IMMERSIVE all build a Wall, so those types expose a string
         * key rather than a numeric id.
         */
        private val paramsFactory = mapOf<DeepLinkRequestType, (path: DeepLinkPath) -> DeepLinkParams>(
            DeepLinkRequestType.MESSAGES to { Messages(it) },
            DeepLinkRequestType.FRIENDS to { Friends(it) },
            DeepLinkRequestType.WALLS to { Wall(it) },
            DeepLinkRequestType.POSTS to { Post(it) },
            DeepLinkRequestType.FAN_WALLS to { Wall(it) },
            DeepLinkRequestType.GROUPS to { Wall(it) },
            DeepLinkRequestType.IMMERSIVE to { Wall(it) },
            DeepLinkRequestType.ARCHIVE to { Archive(it) },
            DeepLinkRequestType.HASH_TAGS to { HashTag(it) }
        )

        fun create(type: DeepLinkRequestType, path: DeepLinkPath): DeepLinkParams {
            return paramsFactory[type]?.invoke(path) ?: genericFactory(path)
        }

        private fun genericFactory(path: DeepLinkPath): DeepLinkParams {
            return GenericId(path)
        }
    }
}
