/*
 * Callback for a badge tap, receiving the badges model and the tapped badge.
 */
package app.profile

interface BadgeListener {
  fun onBadgeClicked(vm: BadgesViewModel, badgeData: BadgeData)
  }
