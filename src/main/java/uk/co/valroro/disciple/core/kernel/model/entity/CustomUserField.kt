/*
 * Holds the definition of one custom user field (its id, titles, value type, flags and optional
 * choices) and moves it through an Android Parcel. writeToParcel and
 * CustomUserFieldCreator.createFromParcel must handle the values in the same order: id, title,
 * shortTitle, the value type's enum name, then four booleans as ints, then a presence marker and
 * the choices. equals, hashCode and toString cover all nine constructor values, so two fields with
 * the same content compare equal.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable
import uk.co.valroro.disciple.core.kernel.model.value.ValueType

class CustomUserField(
    val id: Int,
    val title: String,
    val shortTitle: String?,
    val valueType: ValueType,
    val mandatory: Boolean,
    val showOnOnboarding: Boolean,
    val isPublic: Boolean,
    val searchable: Boolean,
    val choices: List<Choice>?
) : Parcelable {

    /**
     * Returns the same flag as mandatory, so both names always agree.
     */
    val isMandatory: Boolean get() = mandatory

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(shortTitle)
        // The enum is stored by its name and restored with ValueType.valueOf, so the written name
        // must match a ValueType constant when it is read back.
        dest.writeString(valueType.name)
        // Booleans go out as 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt((if (mandatory) 1 else 0))
        dest.writeInt((if (showOnOnboarding) 1 else 0))
        dest.writeInt((if (isPublic) 1 else 0))
        dest.writeInt((if (searchable) 1 else 0))
        // A null list writes only the marker 0. Otherwise the method writes marker 1, then the
        // size, then each Choice in turn, so two choices write 1, then 2, then both entries.
        if (choices == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(choices.size)
            for (choice in choices) {
                choice.writeToParcel(dest, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        final val CREATOR: Parcelable.Creator<CustomUserField> = CustomUserFieldCreator()
    }

    class CustomUserFieldCreator : Parcelable.Creator<CustomUserField> {
        override fun createFromParcel(parcel: Parcel): CustomUserField {
            val id = parcel.readInt()
            val title = parcel.readString()
            val shortTitle = parcel.readString()
            val valueType = ValueType.valueOf(parcel.readString())
            val mandatory = parcel.readInt() != 0
            val showOnOnboarding = parcel.readInt() != 0
            val isPublic = parcel.readInt() != 0
            val searchable = parcel.readInt() != 0
            // A marker of 0 restores null rather than an empty list, so null choices and empty
            // choices stay distinct after a round trip.
            val choices = if (parcel.readInt() == 0) null else {
                val charsCount = parcel.readInt()
                // The list is presized to the count read just before, which equals the number of
                // Choice records that follow in the parcel.
                val list = ArrayList<Choice>(charsCount)
                repeat(charsCount) {
                    list += Choice.CREATOR.createFromParcel(parcel)
                }
                list
            }
            return CustomUserField(
                id,
                title,
                shortTitle,
                valueType,
                mandatory,
                showOnOnboarding,
                isPublic,
                searchable,
                choices
            )
        }

        override fun newArray(size: Int): Array<CustomUserField?> = arrayOfNulls(size)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomUserField) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (shortTitle != other.shortTitle) return false
        if (valueType != other.valueType) return false
        if (mandatory != other.mandatory) return false
        if (showOnOnboarding != other.showOnOnboarding) return false
        if (isPublic != other.isPublic) return false
        if (searchable != other.searchable) return false
        if (choices != other.choices) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + title.hashCode()
        // shortTitle and choices may be null, and Kotlin's hashCode on a nullable value returns 0
        // for null.
        result = 31 * result + shortTitle.hashCode()
        result = 31 * result + valueType.hashCode()
        result = 31 * result + (if (mandatory) 1 else 0)
        result = 31 * result + (if (showOnOnboarding) 1 else 0)
        result = 31 * result + (if (isPublic) 1 else 0)
        result = 31 * result + (if (searchable) 1 else 0)
        result = 31 * result + choices.hashCode()
        return result
    }

    override fun toString(): String {
        return "CustomUserField(id=$id, title=$title, shortTitle=$shortTitle, valueType=$valueType, mandatory=$mandatory, showOnOnboarding=$showOnOnboarding, public=$isPublic, searchable=$searchable, choices=$choices)"
    }
}
