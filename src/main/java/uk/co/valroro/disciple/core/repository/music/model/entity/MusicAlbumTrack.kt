/*
 * Represents one position, index, in a list of MusicAlbum entries that are played as tracks under
 * a parent album. Iterating starts at that position and yields a new MusicAlbumTrack for each
 * later entry, sharing the same album and list. prepare gives a MediaPlayer either the downloaded
 * file or the remote URL. Parcelling writes the album, the list size, each entry and then the
 * index.
 */
package uk.co.valroro.disciple.core.repository.music.model.entity

import android.content.Context
import android.media.MediaPlayer
import android.os.Parcel
import android.os.Parcelable
import model.Identifiable
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList

class MusicAlbumTrack(val album: MusicAlbum, val albumTracks: List<MusicAlbum>, val index: Int) : Identifiable, Iterable<MusicAlbumTrack>, Parcelable {
    /**
     * An index outside the list makes construction throw IndexOutOfBoundsException.
     */
    val currentAlbum = albumTracks[index]
    val trackId = currentAlbum.id

    override val id get() = trackId
    val name get() = currentAlbum.name
    /**
     * This is the empty string when the entry has no file URL.
     */
    val sourceUrl get() = currentAlbum.fileUrl ?: ""
    var playbackUrl: String? = null

    var playing = false

    /**
     * A new list is built on every access, starting at this track rather than at 0. With index 2
     * in a 5-entry list, it holds the tracks at 2, 3 and 4.
     */
    val allTracks: List<MusicAlbumTrack>
        get() = mutableListOf<MusicAlbumTrack>().apply {
            this@MusicAlbumTrack.forEach {
                add(it)
            }
        }

    fun isDownloaded(context: Context) = currentAlbum.isDownloaded(context)

    @Throws(IOException::class)
    fun prepare(context: Context, mp: MediaPlayer) {
        // A downloaded file takes priority over streaming from sourceUrl.
        if (isDownloaded(context)) {
            mp.setDataSource(FileInputStream(getDownloadFile(context)).fd)
        } else {
            mp.setDataSource(sourceUrl)
        }
    }

    fun getDownloadFile(context: Context) = currentAlbum.getDownloadFile(context)

    override fun describeContents() = 0

    override fun iterator(): Iterator<MusicAlbumTrack> = object : Iterator<MusicAlbumTrack> {
        // Each next() builds a track at the current position and then advances, so hasNext stops
        // after the last entry.
        private var position = index

        override fun hasNext(): Boolean {
            return position < albumTracks.size
        }

        override fun next(): MusicAlbumTrack {
            val nextTrack = MusicAlbumTrack(album, albumTracks, position)
            position += 1
            return nextTrack
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        album.writeToParcel(out, flags)
        // The size goes before the entries so the creator knows how many to read.
        out.writeInt(albumTracks.size)
        albumTracks.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeInt(index)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MusicAlbumTrack> = MusicAlbumTrackCreator()
    }

    class MusicAlbumTrackCreator : Parcelable.Creator<MusicAlbumTrack> {
        override fun createFromParcel(parcel: Parcel): MusicAlbumTrack {
            val album = MusicAlbum.CREATOR.createFromParcel(parcel)
            val tracksSize = parcel.readInt()
            val albumTracks = ArrayList<MusicAlbum>(tracksSize).apply {
                repeat(tracksSize) {
                    add(MusicAlbum.CREATOR.createFromParcel(parcel))
                }
            }
            // The index is read last, matching the order in writeToParcel.
            val index = parcel.readInt()
            return MusicAlbumTrack(album, albumTracks, index)
        }

        override fun newArray(size: Int): Array<MusicAlbumTrack?> {
            return arrayOfNulls(size)
        }
    }
}
