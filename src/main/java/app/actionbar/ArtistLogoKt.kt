/*
 * Looks up the artist logo drawable by name and returns 0 when no such resource exists.
 */
package app.actionbar

import android.content.Context
import androidx.annotation.DrawableRes

@DrawableRes
fun getArtistLogoId(context: Context): Int {
    return context.resources.getIdentifier(
        "ref_actionbar_artist_logo", "drawable", context.packageName
    )
}
