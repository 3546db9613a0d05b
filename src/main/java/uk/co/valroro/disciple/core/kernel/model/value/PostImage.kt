/*
 * A file or image of an archive item that may nest another PostImage; the whole chain is
 * parcelled. The nested image goes through the same writeToParcel and CREATOR recursively, so the
 * depth of the chain is kept. imagesFromApi flattens the chain with the outer file's image first:
 * a file with its own image, whose nested track has artwork, gives both.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

/**
 * A file or image attached to an archive item or album, with an optional nested image such as a
 * track's artwork.
 */
data class PostImage(
        val id: Long,
        val hidePublishedDate: Boolean,
        val imageFromApi: ImageFromApi?,
        val fileUrl: String?,
        val duration: Int?,
        val image: PostImage?,
        val title: String?,
        val summary: String?,
        val publishedAt: DateTime?,
        val displayUrl: String?,
        val checkForAd: Boolean
) : Parcelable {

    /** The images this file carries: its own, then its nested image's. */
    val imagesFromApi: List<ImageFromApi> get() = listOfNotNull(imageFromApi) + (image?.imagesFromApi ?: emptyList())

    override fun describeContents(): Int = 0

    /**
     * Each nullable field is preceded by a 0/1 flag; the creator reads them in the same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeInt(if (hidePublishedDate) 1 else 0)
        if (imageFromApi == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            imageFromApi.writeToParcel(out, flags)
        }
        out.writeString(fileUrl)
        // writeValue lets a null duration survive, which writeInt could not do.
        out.writeValue(duration)
        if (image == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            image.writeToParcel(out, flags)
        }
        out.writeString(title)
        out.writeString(summary)
        // The date is written as epoch millis or null. The creator rebuilds it with
        // DateTime(long), which uses the default time zone, so the original zone is not carried.
        out.writeValue(publishedAt?.millis)
        out.writeString(displayUrl)
        out.writeInt(if (checkForAd) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PostImage> = object : Parcelable.Creator<PostImage> {
            // Reads in exactly the order writeToParcel writes. The flags read before imageFromApi
            // and before image decide whether that object follows.
            override fun createFromParcel(parcel: Parcel) = PostImage(
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else ImageFromApi.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    if (parcel.readInt() == 0) null else CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    (parcel.readValue(Long::class.java.classLoader) as Long?)?.let { DateTime(it) },
                    parcel.readString(),
                    parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<PostImage?> = arrayOfNulls(size)
        }
    }
}
