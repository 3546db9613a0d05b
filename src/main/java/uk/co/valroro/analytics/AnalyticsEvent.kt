/*
 * Analytics event that carries a name, string attributes, a random id and a creation time in
 * milliseconds, and can travel inside an Intent as a Parcelable.
 */
package uk.co.valroro.analytics

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class AnalyticsEvent(
    val name: String,
    val attributes: HashMap<String, String> = HashMap()) : Parcelable {

    var id: String = UUID.randomUUID().toString()
        private set
    var at: Long = System.currentTimeMillis()
        private set

    /**
     * Reads the fields in the same order writeToParcel writes them. id and at are overwritten
     * after construction, so the copy keeps the original identity instead of a fresh UUID and
     * timestamp.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readSerializable() as HashMap<String, String>
    ) {
        id = source.readString()!!
        at = source.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(name)
            writeSerializable(attributes)
            writeString(id)
            writeLong(at)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnalyticsEvent> = object : Parcelable.Creator<AnalyticsEvent> {
            override fun createFromParcel(source: Parcel): AnalyticsEvent = AnalyticsEvent(source)
            override fun newArray(size: Int): Array<AnalyticsEvent?> = arrayOfNulls(size)
        }
    }
}
