/*
 * Holds one badge's optional name and icon URL for applyBadges.
 */
package app.badge2

data class Badge2(
    val name: String? = null,
    val iconUrl: String? = null
) {
    override fun toString() =
        "Badge(name=$name, iconUrl=$iconUrl)"
}
