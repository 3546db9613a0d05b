/*
 * Gets or creates the badge for a bottom navigation menu item by reading, through reflection, a
 * SparseArray of badges keyed by menu item id from the menu view. The field is resolved once,
 * lazily. If resolving it fails, a warning is logged and every call falls back to the view's own
 * getOrCreateBadge, which takes no character limit.
 */
package app.badge3

import android.annotation.SuppressLint
import android.util.Log
import android.util.SparseArray
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.lang.reflect.Field

@SuppressLint("RestrictedApi")
internal object BadgeHelper {

    private val badgeFieldLazy = lazy {
        try {
            ArchiveFileDto::class.java.getDeclaredField("q")
                .apply { isAccessible = true }
        } catch (e: Exception) {
            Log.w("BadgeFactory", "Can not access 'badgeDrawables' field", e)
            null
        }
    }

    val badgeField: Field?
        get() = badgeFieldLazy.value

    fun getOrCreateBadge(
        menuItemId: Int,
        menuView: ArchiveFileDto,
        field: Field,
        maxCharacterCount: Int,
    ): BadgeDrawable {
        val badges = getBadgeArray(menuView, field)
        // An existing badge is reused as is, so a different maxCharacterCount on a later call
        // leaves it unchanged; only a newly created badge gets the limit.
        var badge: BadgeDrawable? = badges.get(menuItemId)
        if (badge == null) {
            badge =
                BadgeDrawable.create(menuView.context)
            badge.maxCharacterCount = maxCharacterCount
            badges.put(menuItemId, badge)
        }
        // The badge is attached only when the item view is found; it is still stored and returned
        // otherwise.
        val itemView = menuView.findItemView(menuItemId)
        itemView?.setBadge(badge)
        return badge
    }

    fun getBadgeForMenuItem(
        bottomNavigationView: BottomNavigationView,
        menuItemId: Int,
        maxCharacterCount: Int
    ): BadgeDrawable {
        // The cast runs before the field check, so the menu view must be an ArchiveFileDto on both
        // the reflective and the fallback path.
        val menuView = bottomNavigationView.menuView as ArchiveFileDto
        // without the reflected field, fall back to the view's own badge
        val field = this.badgeField
            ?: return bottomNavigationView.getOrCreateBadge(menuItemId)
        return getOrCreateBadge(menuItemId, menuView, field, maxCharacterCount)
    }

    fun getBadgeArray(
        menuView: ArchiveFileDto,
        field: Field
    ): SparseArray<BadgeDrawable> {
        try {
            return field.get(menuView) as SparseArray<BadgeDrawable>
        } catch (e: Throwable) {
            throw e
        }
    }
}
