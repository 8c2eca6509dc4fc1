/*
 * Holds a user's profile as seen from the current user, and flattens it to and from an Android
 * Parcel. writeToParcel appends the fields in one fixed order, and Creator.createFromParcel reads
 * them back in that same order, so adding, removing or reordering a field must change both
 * together. Booleans travel as ints 1 or 0, and each nullable object is preceded by an int flag, 0
 * for absent and 1 for present.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable

import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.Relationship

data class Friend(
    override val id: String,
    val displayName: String,
    var relationship: Relationship = Relationship.NO_RELATION,
    var acceptsFriendsRequests: Boolean = false,
    val verified: Boolean = false,
    var avatar: ImageFromApi? = null,
    val friendsCount: Int = 0,
    var followersCount: Int = 0,
    val followedUsersCount: Int = 0,
    val postsCount: Int = 0,
    var followed: Boolean = false,
    val followable: Boolean = false,
    val customUserValues: ArrayList<CustomValue> = arrayListOf(),
    val friendRequest: FriendRequest? = null,
    val friendship: Friend? = null,
    val badges: List<Badge> = emptyList()
) : WithEntityId, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Friend> = Creator()
    }

    class Creator : Parcelable.Creator<Friend> {
        /**
         * Each read mirrors writeToParcel step by step; the !! on strings throws if the parcel
         * holds null where a string is expected.
         */
        override fun createFromParcel(pc: Parcel): Friend = Friend(
            pc.readString()!!,
            pc.readString()!!,
            Relationship.valueOf(pc.readString()!!),
            pc.readInt() != 0,
            pc.readInt() != 0,
            if (pc.readInt() != 0) ImageFromApi.CREATOR.createFromParcel(pc) else null,
            pc.readInt(),
            pc.readInt(),
            pc.readInt(),
            pc.readInt(),
            pc.readInt() != 0,
            pc.readInt() != 0,
            arrayListOf<CustomValue>().apply {
                // The count written first says how many entries follow: a count of 2 reads exactly
                // two CustomValue records before the friend request flag is read.
                repeat(pc.readInt()) {
                    add(CustomValue.CREATOR.createFromParcel(pc))
                }
            },
            if (pc.readInt() != 0) FriendRequest.CREATOR.createFromParcel(pc) else null,
            if (pc.readInt() != 0) CREATOR.createFromParcel(pc) else null,
            mutableListOf<Badge>().apply {
                repeat(pc.readInt()) {
                    add(Badge.CREATOR.createFromParcel(pc))
                }
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<Friend>(size)
    }

    /**
     * Checks only the nested friendship, not this object's own relationship; a null friendship
     * gives false.
     */
    fun isFriend(): Boolean = friendship?.relationship == Relationship.FRIEND

    override fun describeContents() = 0

    override fun writeToParcel(pc: Parcel, flags: Int) {
        pc.writeString(id)
        pc.writeString(displayName)
        // Written by enum name and read back with valueOf, so renaming a Relationship constant
        // makes older parcels fail to read.
        pc.writeString(relationship.name)
        pc.writeInt(if (acceptsFriendsRequests) 1 else 0)
        pc.writeInt(if (verified) 1 else 0)
        // The presence flag goes first so createFromParcel knows whether to read an ImageFromApi
        // or yield null.
        if (avatar == null) {
            pc.writeInt(0)
        } else {
            pc.writeInt(1)
            avatar!!.writeToParcel(pc, flags)
        }
        pc.writeInt(friendsCount)
        pc.writeInt(followersCount)
        pc.writeInt(followedUsersCount)
        pc.writeInt(postsCount)
        pc.writeInt(if (followed) 1 else 0)
        pc.writeInt(if (followable) 1 else 0)
        pc.writeInt(customUserValues.size)
        customUserValues.forEach { it.writeToParcel(pc, flags) }
        if (friendRequest == null) {
            pc.writeInt(0)
        } else {
            pc.writeInt(1)
            friendRequest.writeToParcel(pc, flags)
        }
        if (friendship == null) {
            pc.writeInt(0)
        } else {
            pc.writeInt(1)
            // Recurses into the nested Friend, which may itself carry a friendRequest and a
            // friendship, so the parcel holds the whole nested graph.
            friendship.writeToParcel(pc, flags)
        }
        pc.writeInt(badges.size)
        badges.forEach { it.writeToParcel(pc, flags) }
    }

}
