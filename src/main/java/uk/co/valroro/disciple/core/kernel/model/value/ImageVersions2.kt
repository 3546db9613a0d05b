/*
 * Groups the named versions of one image and parcels them as a count followed by key and version
 * pairs.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable

/**
 * The versions of one image, keyed by version name such as "height_1024".
 */
data class ImageVersions2(val versions: Map<String, ImageVersion2> = emptyMap()) : Parcelable {

    /**
     * Every version, in the order of the map.
     */
    val images: List<ImageVersion2>?
        get() = versions.values.toList()

    override fun describeContents(): Int = 0

    /**
     * The count comes first, then each key followed by its version.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(versions.size)
        for ((key, version) in versions) {
            out.writeString(key)
            version.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageVersions2> = object : Parcelable.Creator<ImageVersions2> {
            override fun createFromParcel(parcel: Parcel): ImageVersions2 {
                // A LinkedHashMap keeps the versions in the order they were written, so images
                // lists them in the same order as before parcelling.
                val versions = LinkedHashMap<String, ImageVersion2>()
                repeat(parcel.readInt()) {
                    val key = parcel.readString().orEmpty()
                    // Reads the version inline with ImageVersion2's creator, which matches the
                    // direct writeToParcel call on the writing side.
                    versions[key] = ImageVersion2.CREATOR.createFromParcel(parcel)
                }
                return ImageVersions2(versions)
            }

            override fun newArray(size: Int): Array<ImageVersions2?> = arrayOfNulls(size)
        }
    }
}
