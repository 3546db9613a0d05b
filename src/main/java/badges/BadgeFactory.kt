package badges

import androidx.annotation.XmlRes
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Creates the count badge of a bottom navigation item, with the settings of a badge XML resource.
 */
object BadgeFactory {
    fun create(view: BottomNavigationView, itemId: Int, @XmlRes badgeRes: Int): BadgeDrawable {
        val settings = BadgeDrawable.createFromResource(view.context, badgeRes)
        return view.getOrCreateBadge(itemId).apply {
            maxCharacterCount = settings.maxCharacterCount
            badgeGravity = settings.badgeGravity
        }
    }
}
