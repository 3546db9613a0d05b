/*
 * Shows a sticker pack with one view type. Each bind creates a fresh StickerViewModel for the
 * sticker at that position and binds it to a lifecycle owner.
 */
package app.comments6

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.sticker2.StickerSelectionListener
import app.sticker2.StickerView
import app.sticker2.StickerViewModel
import uk.co.valroro.widgets.sticker.pack.StickerPackData

/**
 * The stickers of a pack, one StickerView each; a tap goes to the listener when there is one.
 */
class StickerPackAdapter(
    private val pack: StickerPackData,
    private val owner: LifecycleOwner? = null,
    private val listener: StickerSelectionListener? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The holder is a plain wrapper; all the work happens in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(StickerView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as StickerView
        // Falls back to the view's context as the owner. If neither is available, the row is left
        // unbound.
        val owner = owner ?: (view.context as? LifecycleOwner) ?: return
        view.bind(owner, StickerViewModel(listener).apply { setSticker(pack.stickers[position]) })
    }

    override fun getItemCount() = pack.stickers.size
}
