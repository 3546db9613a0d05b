/*
 * There are only two values, so a when over this type needs no else branch.
 */
package uk.co.valroro.domain.friendsandfollowers

/**
 * Which list of the friends-and-followers screen is shown.
 */
enum class FriendsListType {
    FOLLOWERS,
    FOLLOWING
}
