/*
 * Carries one GIF rendition through an Android Parcel. writeToParcel writes the six strings in
 * field order and CREATOR reads them back positionally in the same order, so the two must always
 * change together.
 */
package uk.co.valroro.disciple.core.repository.giphy.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One rendition of a GIF: its urls (gif, webp, mp4), size in pixels and in bytes.
 */
data class GiphyImage(
        val url: String?,
        val width: String?,
        val height: String?,
        val size: String?,
        val webp: String?,
        val mp4: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Any of the six may be null; Parcel.writeString accepts null and readString gives it back as
     * null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(width)
        dest.writeString(height)
        dest.writeString(size)
        dest.writeString(webp)
        dest.writeString(mp4)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphyImage> = object : Parcelable.Creator<GiphyImage> {
            // The arguments are read in field order, so each readString call lands on the matching
            // constructor parameter.
            override fun createFromParcel(source: Parcel): GiphyImage = GiphyImage(
                    source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString()
            )

            override fun newArray(size: Int): Array<GiphyImage?> = arrayOfNulls(size)
        }
    }
}
