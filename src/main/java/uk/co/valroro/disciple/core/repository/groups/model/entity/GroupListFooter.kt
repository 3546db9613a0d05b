/*
 * A single constant, used as a list entry that is not a group.
 */
package uk.co.valroro.disciple.core.repository.groups.model.entity

/**
 * Non-group rows of the group list.
 */
enum class GroupListFooter {
    GROUP_FOOTER
}
