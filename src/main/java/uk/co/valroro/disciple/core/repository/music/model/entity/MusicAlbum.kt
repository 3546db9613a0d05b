/*
 * Describes a music album entry keyed by albumId, with most of its values read through from the
 * optional image and metadata on every access. The exception is imageVersions, which is worked out
 * once when the object is built. Equality and hashing use only the id. The id also names the
 * album's file in the app's external "TrackDownloads4" directory. Parcelling writes three strings,
 * then a 0/1 flag and the PostImage, then a flag and the Metadata2, then availability, and
 * MusicAlbumCreator reads them back in that same order.
 */
package uk.co.valroro.disciple.core.repository.music.model.entity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import model.Identifiable
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import media.MediaType2
import media.MusicService2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.Metadata2
import uk.co.valroro.disciple.core.kernel.model.value.PostImage

class MusicAlbum(
        var albumId: String,
        val name: String?,
        val providerCode: String?,
        var image: PostImage?,
        var metadata: Metadata2?,
        var available: Boolean) : Identifiable, Parcelable {
    override val id get() = albumId
    val releaseDate get() = metadata?.releaseDate
    val isAvailable get() = available
    /**
     * Turns a "yyyy-MM-dd" date into "MMM yyyy", so "2020-03-15" becomes "Mar 2020" in an English
     * locale. A string that fails to parse is returned unchanged. A missing release date, or a
     * parse that yields null, gives "".
     */
    val formattedReleaseDate
        get() = releaseDate
                ?.let {
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    try {
                        val date = inputFormat.parse(it)
                        val outputFormat = SimpleDateFormat("MMM yyyy", Locale.getDefault())
                        if (date != null) outputFormat.format(date) else null
                    } catch (e: ParseException) {
                        it
                    }
                }
                ?: ""
    val spotifyUrl get() = metadata?.androidSpotifyUrl
    val appleMusicUrl get() = metadata?.androidAppleMusicUrl
    val providerType get() = MediaType2.fromServerType(providerCode)
    val copyright get() = metadata?.copyright
    val fileUrl get() = image?.fileUrl

    /**
     * Because the file name is the id, albums with equal ids share one download file.
     */
    val fileName get() = id
    fun hasStreamingUrl() = spotifyUrl != null || appleMusicUrl != null

    /**
     * This only checks that the file exists, not what it contains.
     */
    fun isDownloaded(context: Context) = getDownloadFile(context).exists()
    fun getDownloadFile(context: Context): File {
        return File(context.getExternalFilesDir("TrackDownloads4"), fileName)
    }
    /**
     * The cover image is preferred, and the thumbnail is used only when the cover image is null.
     */
    fun findCoverImage() = metadata?.coverImage ?: metadata?.thumbnail

    // Prefers the image's own versions, then its nested image, then the cover image
    fun findImageVersions(): ImageVersions2? {
        if (image != null) {
            // An image whose own versions list is empty falls through to its nested image.
            val versions = image!!.imageFromApi?.versions
            if (versions != null && versions.versions.isNotEmpty()) return versions
            // The nested image's versions are returned even if that list is empty.
            if (image!!.image != null) return image!!.image!!.imageFromApi!!.versions
        }
        return findCoverImage()?.let { it.imageFromApi!!.versions }
    }
    /**
     * Computed once at construction, so later assignments to image or metadata do not change it,
     * unlike the getters above.
     */
    val imageVersions: ImageVersions2? = findImageVersions()

    fun getStreamingUrl(musicService: MusicService2): String? = when(musicService) {
        MusicService2.SPOTIFY -> spotifyUrl
        MusicService2.APPLE_MUSIC -> appleMusicUrl
        else -> null
    }

    /**
     * Yields 0 when image or metadata is null, or when getDuration gives null.
     */
    val duration: Int get() = image?.let { metadata?.getDuration(it) } ?: 0

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MusicAlbum

        // Only the id is compared, so albums differing in name, image or metadata are still equal,
        // which keeps this consistent with hashCode.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * The write order must match createFromParcel exactly, because a parcel is read back
     * sequentially.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(albumId)
        out.writeString(name)
        out.writeString(providerCode)
        // A 0/1 marker precedes each nullable object so the reader knows whether to build one.
        if (image == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            image!!.writeToParcel(out, flags)
        }
        if (metadata == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            metadata!!.writeToParcel(out, flags)
        }
        out.writeInt(if (available) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MusicAlbum> = MusicAlbumCreator()
    }

    class MusicAlbumCreator : Parcelable.Creator<MusicAlbum> {
        override fun createFromParcel(parcel: Parcel): MusicAlbum {
            return MusicAlbum(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    PostImage.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    Metadata2.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<MusicAlbum?> {
            return arrayOfNulls(size)
        }
    }
}
