/*
 * Shows one GifResult in a list row and reports taps with the bound result and its image view.
 */
package giphy3

import android.view.View
import android.widget.ImageView
import app.glide.ImageLoader
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult
import uk.co.valroro.odins.R
import clicks.bind as setOnClick
import model.Identifiable

public class GiphyViewHolder(public val root: View, onClick: (GifResult,
        View) -> Unit) : BaseEndlessListViewHolder2(root) {
    private val imageView: ImageView
            by lazy { root.findViewById<ImageView>(R.id.image1) }

    public var gif: GifResult? = null

    public override fun bindCustomView(element: Identifiable, instance: Any?) {
        super.bindCustomView(element, instance)
        // Kept so the click listener set up in init can read the current item; taps before the
        // first bind are ignored while this is null.
        this.gif = element as GifResult
        ImageLoader.AvatarUrlDefaults.loadImage(image = imageView, imagePath = (element as GifResult).image ?: "")
        // Each position gets its own name, e.g. position 3 gives zoomy_3, so the tapped image can
        // be matched in a shared-element transition.
        imageView.setTransitionName("zoomy_" + getAbsoluteAdapterPosition())
    }

    init {
        root.setOnClick { val result = this.gif; if (result != null) { onClick(result,
                this.imageView) } }
    }
}
