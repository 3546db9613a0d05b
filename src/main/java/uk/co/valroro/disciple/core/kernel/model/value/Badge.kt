/*
 * Holds a badge's icon, name, description, position, key and id, and flattens them into an Android
 * Parcel and back. writeToParcel and CREATOR.createFromParcel must handle the same fields in the
 * same order, with the icon and the position each preceded by a presence flag.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable

data class Badge(
        val iconUrl: BadgeIcon? = null,
        val name: String? = null,
        val description: String? = null,
        val position: Int? = 0,
        val key: String? = null,
        val id: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null icon or position is written as a lone 0 flag, and any other value as a 1 flag
     * followed by the value, so the reader knows whether to read on.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (iconUrl == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.iconUrl.writeToParcel(out, flags)
        }
        out.writeString(this.name)
        out.writeString(this.description)
        if (position == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.position)
        }
        out.writeString(this.key)
        out.writeString(this.id)
    }

    /**
     * Null when there is no icon; otherwise it is the icon's original URL.
     */
    val svgUrl: String?
        get() = iconUrl?.original

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Badge> = object : Parcelable.Creator<Badge> {
            override fun createFromParcel(source: Parcel): Badge = Badge(
                    if (source.readInt() == 0) {
                        null
                    } else {
                        BadgeIcon.CREATOR.createFromParcel(source)
                    },
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) {
                        null
                    } else {
                        source.readInt()
                    },
                    source.readString(),
                    source.readString()
            )
            override fun newArray(size: Int): Array<Badge?> = arrayOfNulls(size)
        }
    }
}
