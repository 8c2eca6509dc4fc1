/*
 * Holds a friend request's id, its state and the two users involved, and flattens it to and from a
 * Parcel in a fixed order: id, state, then a 0/1 presence flag before each of sender and receiver.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable

data class FriendRequest(
    val id: Long,
    var state: String,
    val sender: Friend?,
    val receiver: Friend?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FriendRequest> = Creator()
    }

    class Creator : Parcelable.Creator<FriendRequest> {
        /**
         * Reads in the same order writeToParcel writes; a flag of 0 yields null, and any other
         * value reads a full Friend, which may itself hold a nested FriendRequest.
         */
        override fun createFromParcel(pc: Parcel): FriendRequest = FriendRequest(
            pc.readLong(),
            pc.readString()!!,
            if (pc.readInt() != 0) Friend.CREATOR.createFromParcel(pc) else null,
            if (pc.readInt() != 0) Friend.CREATOR.createFromParcel(pc) else null
        )

        override fun newArray(size: Int) = arrayOfNulls<FriendRequest>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(pc: Parcel, flags: Int) {
        pc.writeLong(id)
        pc.writeString(state)
        if (sender == null) {
            pc.writeInt(0)
        } else {
            pc.writeInt(1)
            sender.writeToParcel(pc, flags)
        }
        if (receiver == null) {
            pc.writeInt(0)
        } else {
            pc.writeInt(1)
            receiver.writeToParcel(pc, flags)
        }
    }

}
