/*
 * A parcelable id and label pair for one selectable option.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One selectable option of a custom user field.
 */
data class Choice(
    val id: Int,
    val label: String
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes id first and then label, the order createFromParcel reads them in. The creator turns
     * a null string read from the parcel into an empty label.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Choice> = object : Parcelable.Creator<Choice> {
            override fun createFromParcel(parcel: Parcel) = Choice(parcel.readInt(), parcel.readString().orEmpty())

            override fun newArray(size: Int): Array<Choice?> = arrayOfNulls(size)
        }
    }
}
