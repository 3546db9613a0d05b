/*
 * Converts domain badges into Badge2 entries, each built from its name and original icon URL, and
 * draws them on this TextView.
 */
package author

import android.widget.TextView
import app.badge2.Badge2
import app.badge2.applyBadges
import uk.co.valroro.disciple.core.kernel.model.value.Badge

fun TextView.setBadges(
  badges: List<Badge>,
  badgeSize: Float = 12f,
  marginFromText: Float = 5f
) =
    this.applyBadges(
        badges
            .map { Badge2(it.name, it.iconUrl?.original) },
        badgeSize,
        marginFromText
    )
