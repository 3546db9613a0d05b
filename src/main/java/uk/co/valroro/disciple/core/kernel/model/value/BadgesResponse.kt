/*
 * Carries a list of badges through a Parcel by writing the count followed by each badge in turn,
 * then rebuilding the list in the same order.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable

data class BadgesResponse(val badges: List<Badge>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(badges.size)
        for (badge in badges) {
            badge.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BadgesResponse> = object : Parcelable.Creator<BadgesResponse> {
            override fun createFromParcel(source: Parcel): BadgesResponse {
                val items = source.readInt()
                val badges = ArrayList<Badge>(items)
                // Reads that many badges after the count. With a count of 0 the range 1..0 is
                // empty, so an empty list results.
                for (i in 1..items) {
                    badges.add(Badge.CREATOR.createFromParcel(source))
                }
                return BadgesResponse(badges)
            }
            override fun newArray(size: Int): Array<BadgesResponse?> = arrayOfNulls(size)
        }
    }
}
