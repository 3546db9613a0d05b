/*
 * Writes id and then the nullable imageUrl, and reads them back in that order. id is non-null, so
 * the !! on reading it holds for parcels this class wrote.
 */
package uk.co.valroro.widgets.sticker.single

import android.os.Parcel
import android.os.Parcelable

/**
 * One sticker as the pickers show it.
 */
data class StickerData(val id: String, val imageUrl: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(imageUrl)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<StickerData> {
        override fun createFromParcel(source: Parcel) = StickerData(source.readString()!!, source.readString())

        override fun newArray(size: Int) = arrayOfNulls<StickerData>(size)
    }
}
