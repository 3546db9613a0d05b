/*
 * One rendition of an image that can travel in a Parcel. ImageVersions2 writes and reads it
 * inline, without a class name, through writeToParcel and CREATOR.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable

/**
 * One stored size of an image. Missing sizes are 0, which means the size is not known.
 */
data class ImageVersion2(
        val baseUrl: String,
        val thumbnailUrl: String,
        val extension: String,
        val mimeType: String,
        val width: Int,
        val height: Int
) : Parcelable {

    /**
     * A version known only by its url, with no format or size.
     */
    constructor(url: String) : this(url, url, "", "", 0, 0)

    override fun describeContents(): Int = 0

    /**
     * Writes four strings, then width, then height. createFromParcel reads by position only, so
     * both must keep this same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(baseUrl)
        out.writeString(thumbnailUrl)
        out.writeString(extension)
        out.writeString(mimeType)
        out.writeInt(width)
        out.writeInt(height)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageVersion2> = object : Parcelable.Creator<ImageVersion2> {
            // readString has a platform type, so orEmpty keeps the non-null string fields non-null
            // even if a null is read.
            override fun createFromParcel(parcel: Parcel) = ImageVersion2(
                    parcel.readString().orEmpty(),
                    parcel.readString().orEmpty(),
                    parcel.readString().orEmpty(),
                    parcel.readString().orEmpty(),
                    parcel.readInt(),
                    parcel.readInt()
            )

            override fun newArray(size: Int): Array<ImageVersion2?> = arrayOfNulls(size)
        }
    }
}
