package uk.co.valroro.disciple.core.repository.groups.model.entity

import model.Identifiable

import uk.co.valroro.disciple.core.kernel.model.entity.Group

/**
 * Every entry exposes an id through Identifiable; the footer's fixed enum-name id can collide with
 * a group key of the same text.
 */
sealed class GroupListEntry(override val id: String) : Identifiable {
    // The entry id prefers the group's key, then its name, then its id
    class GroupItem(val group: Group, var unreadPosts: Int) : GroupListEntry(group.key ?: group.name ?: group.id)
    /**
     * A footer carries no group, so its id comes from the enum constant's name.
     */
    class GroupFooter : GroupListEntry(GroupListFooter.GROUP_FOOTER.name)
}
