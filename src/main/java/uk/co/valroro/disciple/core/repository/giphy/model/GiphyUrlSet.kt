/*
 * Parcels the three renditions by nesting each GiphyImage's own parcel, in the order original,
 * downsampled, still. createFromParcel reads them back in that exact order, so a change to one
 * side needs the same change to the other. A missing rendition is written as null and read back as
 * null.
 */
package uk.co.valroro.disciple.core.repository.giphy.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The renditions of a GIF the app shows: the original, a downsampled one for lists and a still.
 */
data class GiphyUrlSet(
        val original: GiphyImage?,
        val fixedHeightDownsampled: GiphyImage?,
        val fixedHeightSmallStill: GiphyImage?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(original, flags)
        dest.writeParcelable(fixedHeightDownsampled, flags)
        dest.writeParcelable(fixedHeightSmallStill, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphyUrlSet> = object : Parcelable.Creator<GiphyUrlSet> {
            override fun createFromParcel(source: Parcel): GiphyUrlSet {
                // readParcelable needs a class loader that can find GiphyImage's CREATOR, and the
                // loader of GiphyImage itself always can.
                val loader = GiphyImage::class.java.classLoader
                return GiphyUrlSet(
                        source.readParcelable(loader),
                        source.readParcelable(loader),
                        source.readParcelable(loader)
                )
            }

            override fun newArray(size: Int): Array<GiphyUrlSet?> = arrayOfNulls(size)
        }
    }
}
