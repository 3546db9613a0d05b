/*
 * Shows one pack's stickers in a grid and routes each tap through the bound StickerPack's
 * listener. bind must run before any tap reaches a listener, and unsubscribe cuts that route
 * again.
 */
package stickers

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comments6.StickerPackAdapter
import app.sticker2.StickerSelectionListener
import uk.co.valroro.widgets.sticker.single.StickerData

/**
 * The stickers of one pack in a grid: a tap sends an owned pack's sticker, or offers a pack not
 * owned yet.
 */
class StickerPageView(context: Context) : RecyclerView(context), StickerSelectionListener {
    private var pack: StickerPack? = null

    init {
        // Four columns, scrolling vertically by default.
        layoutManager = GridLayoutManager(context, 4)
    }

    fun bind(owner: LifecycleOwner, pack: StickerPack) {
        this.pack = pack
        adapter = StickerPackAdapter(pack.data, owner, this)
    }

    override fun onStickerSelected(sticker: StickerData) {
        // Before bind, or after unsubscribe, a tap is dropped here and no listener is called.
        val pack = pack ?: return
        if (pack.owned) pack.listener.onStickerSelected(pack.data, sticker) else pack.listener.onStickerPackSelected(pack.data)
    }

    /**
     * Drops only the adapter; the bound pack stays until unsubscribe, so the two calls are
     * independent.
     */
    fun release() {
        adapter = null
    }

    fun unsubscribe() {
        pack = null
    }
}
