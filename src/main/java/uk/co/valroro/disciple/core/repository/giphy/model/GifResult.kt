/*
 * Wraps one Giphy result and parcels it. The rendition set goes through writeParcelable, which
 * records its class so readParcelable can rebuild it, or null when there is none.
 */
package uk.co.valroro.disciple.core.repository.giphy.model

import android.os.Parcel
import android.os.Parcelable
import model.Identifiable

/**
 * A GIF found on Giphy; it travels between screens as a parcel.
 */
data class GifResult(
        override val id: String,
        val url: String?,
        val images: GiphyUrlSet?
) : Identifiable, Parcelable {

    /**
     * The url to show: the downsampled rendition, else the original.
     */
    val image: String?
        get() = images?.fixedHeightDownsampled?.url ?: images?.original?.url

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(url)
        dest.writeParcelable(images, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GifResult> = object : Parcelable.Creator<GifResult> {
            // Reads id, url and images in the order writeToParcel writes them; a null id comes
            // back as an empty string.
            override fun createFromParcel(source: Parcel): GifResult = GifResult(
                    source.readString().orEmpty(),
                    source.readString(),
                    source.readParcelable(GiphyUrlSet::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<GifResult?> = arrayOfNulls(size)
        }
    }
}
