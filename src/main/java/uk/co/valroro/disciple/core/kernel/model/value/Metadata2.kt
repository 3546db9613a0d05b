/*
 * Holds the descriptive data of an item, turns its duration into seconds and moves it to and from
 * a Parcel. getDuration treats duration as milliseconds: 90000 gives 90 and 1500 gives 1. When
 * duration is null, an image duration of 45 is returned as it is, without conversion.
 * writeToParcel and CREATOR must list the fields in the same order, because the parcel is read
 * back by position.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit

/**
 * Descriptive data of an archive item or album: texts, images, streaming links and duration.
 */
data class Metadata2(
        val title: String?,
        val description: String?,
        val releaseDate: String?,
        val copyright: String?,
        val type: String?,
        val credits: String?,
        val coverImage: PostImage?,
        val secondaryImage: PostImage?,
        val thumbnail: PostImage?,
        val duration: Int?,
        val androidSpotifyUrl: String?,
        val androidAppleMusicUrl: String?,
        val androidLinkUrl: String?,
        val linksAppearNative: Boolean,
        val linksShareable: Boolean
) : Parcelable {

    /**
     * Seconds: duration is given in milliseconds; without it the image's own duration is used,
     * and 0 when neither is set.
     */
    fun getDuration(image: PostImage): Int =
            duration?.toLong()?.let { TimeUnit.MILLISECONDS.toSeconds(it).toInt() } ?: (image.duration ?: 0)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(description)
        out.writeString(releaseDate)
        out.writeString(copyright)
        out.writeString(type)
        out.writeString(credits)
        // Writes cover, secondary and thumbnail in that order. Each is preceded by 0 when it is
        // absent, or by 1 followed by its fields.
        for (image in listOf(coverImage, secondaryImage, thumbnail)) {
            if (image == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                image.writeToParcel(out, flags)
            }
        }
        // writeValue keeps a null duration apart from 0; the creator reads it back as a boxed Int.
        out.writeValue(duration)
        out.writeString(androidSpotifyUrl)
        out.writeString(androidAppleMusicUrl)
        out.writeString(androidLinkUrl)
        // Booleans are written as 1 or 0, and reading treats any non-zero value as true.
        out.writeInt(if (linksAppearNative) 1 else 0)
        out.writeInt(if (linksShareable) 1 else 0)
    }

    companion object {
        /**
         * Reads the presence flag and, when it is 1, a PostImage inline. It is called three times,
         * in field order.
         */
        private fun readImage(parcel: Parcel): PostImage? =
                if (parcel.readInt() == 0) null else PostImage.CREATOR.createFromParcel(parcel)

        @JvmField val CREATOR: Parcelable.Creator<Metadata2> = object : Parcelable.Creator<Metadata2> {
            override fun createFromParcel(parcel: Parcel) = Metadata2(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    readImage(parcel),
                    readImage(parcel),
                    readImage(parcel),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<Metadata2?> = arrayOfNulls(size)
        }
    }
}
