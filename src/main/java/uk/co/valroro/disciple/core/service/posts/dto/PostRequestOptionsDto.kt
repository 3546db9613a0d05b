/*
 * Holds a post's options as mutable properties and passes them between screens as a Parcelable,
 * writing and reading the five values in one fixed order.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The options of a new or edited post: the wall it goes to, who may see and share it, whether
 * followers are notified and what media it carries. The settings dialog edits it in place.
 */
class PostRequestOptionsDto(
        var wall: String,
        var subscriberOnly: Boolean,
        var sharingDisabled: Boolean,
        var notify: Boolean,
        var mediaType: MediaType?
) : Parcelable {

    /**
     * The SerializedName values are the JSON strings; the parcel stores the constant name instead,
     * e.g. Video.
     */
    enum class MediaType {
        @SerializedName("none") None,
        @SerializedName("video") Video
    }

    override fun describeContents(): Int = 0

    /**
     * The order must match createFromParcel: wall, the three flags as 1 or 0, then the media type
     * name or null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(wall)
        dest.writeInt(if (subscriberOnly) 1 else 0)
        dest.writeInt(if (sharingDisabled) 1 else 0)
        dest.writeInt(if (notify) 1 else 0)
        dest.writeString(mediaType?.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostRequestOptionsDto> = object : Parcelable.Creator<PostRequestOptionsDto> {
            // A stored 0 reads back false and any other int reads back true; a null media name
            // gives a null mediaType.
            override fun createFromParcel(source: Parcel): PostRequestOptionsDto = PostRequestOptionsDto(
                    source.readString().orEmpty(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readString()?.let { MediaType.valueOf(it) }
            )

            override fun newArray(size: Int): Array<PostRequestOptionsDto?> = arrayOfNulls(size)
        }
    }
}
