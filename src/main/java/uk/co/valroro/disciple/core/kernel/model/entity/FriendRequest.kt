/*
 * Holds a friend request's id, its state text and the optional sending and receiving users. It
 * parcels them as a long, then a string, then each Friend behind a 1/0 presence marker. Friend and
 * FriendRequest can contain each other, and the writeToParcel and creator of each one call into
 * the other, writing nested users inline.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable

class FriendRequest(
    val id: Long,

    var state: String,

    val sender: Friend?,

    val receiver: Friend?

) : Parcelable {

    companion object {

        @JvmField
        final val CREATOR: Parcelable.Creator<FriendRequest> = FriendRequestCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(state)
        if (sender == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            sender.writeToParcel(dest, flags)
        }
        if (receiver == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            receiver.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    class FriendRequestCreator : Parcelable.Creator<FriendRequest> {
        /**
         * Kotlin evaluates the arguments left to right, so the reads happen in write order. The
         * two marker checks mean the same thing, even though one is written with == 0 and the
         * other with != 0.
         */
        override fun createFromParcel(parcel: Parcel): FriendRequest = FriendRequest(
            parcel.readLong(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Friend.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() != 0) Friend.CREATOR.createFromParcel(parcel) else null
        )

        override fun newArray(size: Int): Array<FriendRequest?> = arrayOfNulls(size)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FriendRequest) return false

        if (id != other.id) return false
        if (state != other.state) return false
        if (sender != other.sender) return false
        if (receiver != other.receiver) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + state.hashCode()
        // sender and receiver may be null, and hashCode on a nullable value returns 0 for null.
        result = 31 * result + sender.hashCode()
        result = 31 * result + receiver.hashCode()
        return result
    }

    override fun toString(): String {
        return "FriendRequest(id=$id, state=$state, sender=$sender, receiver=$receiver)"
    }

}
