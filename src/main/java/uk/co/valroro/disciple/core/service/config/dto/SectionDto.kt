/*
 * Only isWellFormed holds logic. It reads type to pick the one field that must be non-empty, and
 * every other field is ignored by it.
 */
package uk.co.valroro.disciple.core.service.config.dto

/**
 * One entry of the app's navigation menu and the title it shows. Which fields are set depends on
 * the type: a wall id for walls, a url for web pages, an archive folder for archives, a link for
 * deep links.
 */
data class SectionDto(
        val type: SectionType? = null,
        val wallId: String? = null,
        val url: String? = null,
        val archiveFolderId: String? = null,
        val folderId: Long? = null,
        val link: String? = null,
        val badgeCount: String? = null,
        val title: String? = null
) {

    /**
     * The constant names are the wire values.
     */
    enum class SectionType {
        /**
         * Renaming a constant changes the wire value it matches.
         */
        home, wall, fanwall, onefeed, immersive_wall, live, events, music, friends, archive, merchandise, support, web, deeplink
    }

    /**
     * A section is usable when its type is known and it carries what that type opens.
     */
    fun isWellFormed(): Boolean = when (type) {
        // A null type, as Gson gives for an unknown enum value, is never usable.
        null -> false
        // An empty string counts as missing, e.g. a wallId of "" makes a wall section unusable.
        SectionType.wall, SectionType.fanwall, SectionType.immersive_wall -> !wallId.isNullOrEmpty()
        // Only archiveFolderId is checked here; folderId plays no part.
        SectionType.archive -> !archiveFolderId.isNullOrEmpty()
        SectionType.web -> !url.isNullOrEmpty()
        // The types not listed below fall through to true with no field checked.
        SectionType.deeplink -> !link.isNullOrEmpty()
        else -> true
    }
}
