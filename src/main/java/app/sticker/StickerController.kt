/*
 * Each setProducts call loads the packs once and publishes them as a StickerPageUiData, raising
 * the loading flag for the duration of the load. Each pack becomes a StickerPack that carries the
 * listener. The selected page index travels inside the published data, so a reload keeps the page
 * the user was on.
 */
package app.sticker

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.stickers2.StickerPackSource
import billing7.SubscriptionService
import core.either.rightOrNull
import io.reactivex.disposables.CompositeDisposable
import stickers.StickerPack
import uk.co.valroro.disciple.core.repository.stickers.model.Sticker
import uk.co.valroro.disciple.core.service.subscription.dto.OwnedProductsDto
import uk.co.valroro.widgets.sticker.pack.StickerPackData
import uk.co.valroro.widgets.sticker.single.StickerData

/**
 * The sticker picker's model: the packs of the sticker repository, each marked owned when it is free,
 * among the account's owned products or bought on this device; the page shown is kept by index.
 */
class StickerController(
    private val context: Context,
    private val stickersRepository: StickerPackSource,
    private val billingRepository: SubscriptionService,
    private val listener: StickerPickerListener,
) {
    /** The packs of the open panel; dropped when the panel closes, so a panel opened anew waits for its own load. */
    private val pageData = object : MutableLiveData<StickerPageUiData>() {
        // With the value cleared, the next load finds no selectedPack and starts at page 0.
        override fun onInactive() {
            value = null
        }
    }
    private val loadingData = MutableLiveData(false)
    private val disposables = CompositeDisposable()

    fun stickerPageData(): LiveData<StickerPageUiData> = pageData

    fun loading(): LiveData<Boolean> = loadingData

    fun selectPage(position: Int) {
        // Changes the shown data in place without setting a new value, so observers aren't
        // notified; does nothing while no data is loaded.
        pageData.value?.selectedPack = position
    }

    fun setProducts(products: OwnedProductsDto) {
        // Uses setValue, so this must be called on the main thread; the load's results use
        // postValue because its callback may run on another thread.
        loadingData.value = true
        // When rightOrNull gives null, orEmpty yields an empty list, which is still published and
        // still ends loading.
        disposables.add(stickersRepository.getStickerPacks().subscribe { result ->
            val packs = result.rightOrNull().orEmpty().map { pack ->
                val owned = pack.productName.isNullOrEmpty() || products.contains(pack.productName) ||
                    billingRepository.isPurchased(pack.productName)
                StickerPack(StickerPackData(pack.id, pack.title, pack.productName.orEmpty(), pack.thumbnail.toData(),
                    pack.stickers.map { it.toData() }), owned, listener)
            }
            pageData.postValue(StickerPageUiData(pageData.value?.selectedPack ?: 0, packs))
            loadingData.postValue(false)
        })
    }

    /**
     * Prefers the PNG image to the WebP one and takes the base URL of its first version image;
     * null when neither image exists or it has no images.
     */
    private fun Sticker.toData() = StickerData(stickerId, (pngImage ?: webpImage)?.versions?.images?.firstOrNull()?.baseUrl)
}
