/*
 * Binds a subscription plan to views: its icon, loaded with Glide with a lock drawable as
 * fallback, and a display name that has a fallback string.
 */
package paywall.ui

import android.content.Context
import android.widget.ImageView
import billing5.SubscriptionPlan
import com.bumptech.glide.Glide
import uk.co.valroro.odins.R

internal fun SubscriptionPlan.bindImage(imageView: ImageView) {
    when {
        // A null or blank URL shows the lock right away. A failed Glide load also ends on the
        // lock, through error().
        iconUrl.isNullOrBlank() -> imageView.setImageResource(R.drawable.icon_lock)

        else -> {
            Glide.with(imageView.context)
                .load(iconUrl)
                .error(R.drawable.icon_lock)
                .into(imageView)
        }
    }
}

internal fun SubscriptionPlan.displayName(context: Context): CharSequence =
        context
            .getString(R.string.premium_user)
            .let {
                when {
                    // A null or blank title falls back to the premium_user string.
                    title.isNullOrBlank() -> it
                    else -> title
                }
            }
