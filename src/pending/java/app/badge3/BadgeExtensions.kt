/*
 * Adds a badge lookup to BottomNavigationView that delegates to BadgeHelper, passing a maximum
 * character count.
 */
package app.badge3

import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.getOrCreateBadge(menuItemId: Int, maxCharacterCount: Int): BadgeDrawable =
    BadgeHelper.getBadgeForMenuItem(this, menuItemId, maxCharacterCount)
