/*
 * Wraps a single image URL string as a Parcelable so it can be nested inside a Badge's parcel,
 * writing and reading only that one string.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable

/**
 * @param original - a URL of an image file on the API
 */
data class BadgeIcon(val original: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.original)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BadgeIcon> = object : Parcelable.Creator<BadgeIcon> {
            // Reads exactly the one string that writeToParcel wrote.
            override fun createFromParcel(source: Parcel): BadgeIcon = BadgeIcon(source.readString())
            override fun newArray(size: Int): Array<BadgeIcon?> = arrayOfNulls(size)
        }
    }
}
