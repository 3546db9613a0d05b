/*
 * Writes its five fields to a Parcel and reads them back in the same order, which must stay in
 * step: id, title, productId, cover, then the sticker list.
 */
package uk.co.valroro.widgets.sticker.pack

import android.os.Parcel
import android.os.Parcelable
import uk.co.valroro.widgets.sticker.single.StickerData

/**
 * A sticker pack as the pickers show it; productId is the store product that unlocks it.
 */
data class StickerPackData(
    val id: Long,
    val title: String,
    val productId: String,
    val coverSticker: StickerData?,
    val stickers: List<StickerData>,
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeString(productId)
        // A null cover is written as null, and readParcelable returns null for it.
        dest.writeParcelable(coverSticker, flags)
        dest.writeTypedList(stickers)
    }

    override fun describeContents() = 0

    /**
     * Named CREATOR, so Java sees it as the static CREATOR field that Parcelable unmarshalling
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<StickerPackData> {
        override fun createFromParcel(source: Parcel) = StickerPackData(
            source.readLong(),
            source.readString()!!,
            source.readString()!!,
            source.readParcelable(StickerData::class.java.classLoader),
            source.createTypedArrayList(StickerData.CREATOR)!!,
        )

        override fun newArray(size: Int) = arrayOfNulls<StickerPackData>(size)
    }
}
