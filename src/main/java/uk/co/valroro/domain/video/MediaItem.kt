/*
 * Carries one media entry between screens as a Parcelable; fromEntry builds it from an ArchiveItem
 * and CREATOR rebuilds it. writeToParcel and createFromParcel must use the same field order.
 */
package uk.co.valroro.domain.video

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import archive.ArchiveItem
import archive.FileType
import app.glide.ImageLoader

data class MediaItem(
    val type: FileType,
    val id: Long,
    val checkForAd: Boolean,
    val url: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Stored by enum name and restored with valueOf, so that name must still exist when the
        // parcel is read.
        out.writeString(type.name)
        out.writeLong(id)
        out.writeInt(if (checkForAd) 1 else 0)
        out.writeString(url)
    }

    companion object {

        /**
         * Missing file data falls back to id 0 and no ad check.
         */
        fun fromEntry(entry: ArchiveItem, context: Context) = MediaItem(
            type = entry.fileType,
            id = entry.file?.id ?: 0L,
            checkForAd = entry.file?.checkForAd ?: false,
            url = if (entry.fileType == FileType.IMAGE) {
                // Only images get a URL. The height_1024 version is used first. If its baseUrl is
                // blank, a version scaled to 1024 from the same set is used instead. If that
                // version is absent, the URL is null.
                entry.file?.imageFromApi?.versions?.versions?.get("height_1024")
                    ?.baseUrl?.let { baseUrl ->
                        if (baseUrl.isBlank()) {
                            val versions = entry.file?.imageFromApi?.versions

                            versions?.let { ImageLoader.AvatarUrlDefaults
                                .scaleImageVersion(context, it, 1024f) }?.baseUrl
                        } else {
                            baseUrl
                        }
                    }
            } else {
                null
            }
        )

        @JvmField
        val CREATOR: Parcelable.Creator<MediaItem> = object : Parcelable.Creator<MediaItem> {
            override fun createFromParcel(parcel: Parcel) =
                MediaItem(
                    type = FileType.valueOf(parcel.readString()!!),
                    id = parcel.readLong(),
                    checkForAd = parcel.readInt() != 0,
                    url = parcel.readString()
                )

            override fun newArray(size: Int) = arrayOfNulls<MediaItem>(size)
        }
    }
}
