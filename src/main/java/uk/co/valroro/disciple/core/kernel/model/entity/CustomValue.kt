/*
 * Holds one user's value for a custom field, keyed by fieldId, as a string plus a UrlType, and
 * parcels it as fieldId, then value, then the UrlType name. A date is kept in value as text in the
 * fixed yyyy-MM-dd pattern: setDate writes that pattern, parseDate reads it back, and formatValue
 * turns it into the device locale's short date for display.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import uk.co.valroro.disciple.core.kernel.model.value.ValueType

class CustomValue(
    val fieldId: Int,
    var value: String,
    val urlType: UrlType
) : Parcelable {

    /**
     * Only DATE values are reformatted, and every other type returns the stored text unchanged.
     * For DATE, the stored text must parse under DATE_FORMAT, or parseDate throws.
     */
    fun formatValue(valueType: ValueType): String {
        return when (valueType) {
            ValueType.DATE -> {
                val outputDateFormat = DateFormat
                    .getDateInstance(DateFormat.SHORT)
                outputDateFormat.format(parseDate())
            }
            else -> value
        }
    }

    /**
     * A new formatter is built on each call. SimpleDateFormat throws ParseException on text it
     * cannot parse, and requireNotNull turns a null result into IllegalArgumentException.
     */
    fun parseDate(): Date = requireNotNull(SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(value))

    fun setDate(date: Date) {
        value = SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date)
    }

    companion object {
        private const val DATE_FORMAT = "yyyy-MM-dd"

        @JvmField
        final val CREATOR: Parcelable.Creator<CustomValue> = CustomValueCreator()
    }
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(fieldId)
        dest.writeString(value)
        dest.writeString(urlType.name)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomValue) return false

        if (fieldId != other.fieldId) return false
        if (value != other.value) return false
        if (urlType != other.urlType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fieldId
        result = 31 * result + value.hashCode()
        result = 31 * result + urlType.hashCode()
        return result
    }

    override fun toString(): String {
        return "CustomValue(fieldId=$fieldId, value=$value, urlType=$urlType)"
    }


    class CustomValueCreator : Parcelable.Creator<CustomValue> {
        /**
         * Reads in the same order that writeToParcel writes: an int, a string, then the UrlType
         * name passed to valueOf.
         */
        override fun createFromParcel(source: Parcel): CustomValue = CustomValue(
            source.readInt(),
            source.readString(),
            UrlType.valueOf(source.readString())
        )

        override fun newArray(size: Int): Array<CustomValue?> = arrayOfNulls(size)
    }

}
