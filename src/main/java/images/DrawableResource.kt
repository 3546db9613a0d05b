package images

import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * Shows the drawable resource in this view.
 */
fun ImageView.setDrawableResource(@DrawableRes id: Int) = setImageResource(id)
