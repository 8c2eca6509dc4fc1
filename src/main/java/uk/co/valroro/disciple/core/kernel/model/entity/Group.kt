/*
 * Holds one group's settings and the current user's standing in it, and carries them between
 * Android components as a Parcelable. writeToParcel and Creator.createFromParcel are a matched
 * pair. Both handle fields in constructor order. Nullable enums and images sit behind an int
 * presence flag, and enums are stored by constant name. The companion object builds and recognises
 * hashtag groups, whose key is also their name.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission

/**
 * id falls back to key and then to "-1", so Group(key = "abc") has id "abc" and Group() has id
 * "-1".
 */
data class Group(
        var name: String? = null,
        val key: String? = null,
        var membershipType: MembershipType? = MembershipType.SECRET,
        val postingPermission: PostingPermission? = PostingPermission.ADMIN,
        val hottestFilterEnabled: Boolean = true,
        val membersCount: Int = 0,
        val userRole: UserRole? = UserRole.USER,
        val description: String? = "",
        val layout: LayoutType? = LayoutType.CLASSIC,
        val image: ImageFromApi? = null,
        val headerImage: ImageFromApi? = null,
        override val id: String = key ?: "-1",
        var membershipStatus: UserMembership? = UserMembership.NOT_MEMBER,
        var membersViewable: Boolean = true,
        val onefeed: Boolean = false,
        val imageDefault: Boolean = false,
        val commentingEnabled: Boolean = true,
        val sharingEnabled: Boolean = true,
        var highlightAdmins: Boolean = false,
        var highlightNewMembers: Boolean = false
) : WithEntityId, Parcelable {

    companion object {
        /**
         * Gives a public group that the user is already a member of, with the hottest filter off
         * and groupKey as name, key and therefore id; postingPermission still defaults to ADMIN.
         */
        fun createHashTagGroup(groupKey: String): Group {
            return Group(
                    name = groupKey,
                    key = groupKey,
                    membershipType = MembershipType.PUBLIC,
                    membershipStatus = UserMembership.MEMBER,
                    hottestFilterEnabled = false,
                    onefeed = false,
                    imageDefault = false)
        }

        /**
         * Matches "#" anywhere in the string, while isHashtagGroup needs it first, so "tag#x"
         * passes here but a group keyed "tag#x" fails isHashtagGroup.
         */
        fun isHashTagGroup(groupKey: String): Boolean {
            return groupKey.contains("#")
        }

        /**
         * Kept as a static field so Android can find the Creator when unparcelling.
         */
        @JvmField val CREATOR: Parcelable.Creator<Group> = Creator()
    }

    fun hasDefaultAvatar(): Boolean {
        // Checks only the first image version's base URL; a null at any step or an empty list
        // gives false.
        return image?.versions?.images?.getOrNull(0)?.baseUrl?.contains("default_group_small") ?: false
    }

    fun isAdmin() = userRole == UserRole.ADMIN

    fun isHashtagGroup(): Boolean {
        // A null key counts as not a hashtag group.
        return this.key?.startsWith("#") ?: false
    }

    /**
     * Returns true for every group without reading any field.
     */
    fun canShowGroupInfo(): Boolean {
        // Group info is always shown
        val showGroupInfo = true

        return showGroupInfo
    }

    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Write order is a contract with createFromParcel: adding, moving or dropping one write
     * without the matching read shifts every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(key)
        // Flag 0 means null; flag 1 is followed by the constant name, which the reader passes to
        // valueOf.
        if (membershipType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(membershipType!!.name)
        }
        if (postingPermission == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(postingPermission.name)
        }
        // Booleans are stored as 1 or 0, and the reader treats any non-zero value as true.
        out.writeInt(if (hottestFilterEnabled == true) 1 else 0)
        out.writeInt(membersCount)
        if (userRole == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(userRole.name)
        }
        // writeString accepts null, so description needs no presence flag.
        out.writeString(description)
        if (layout == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(layout.name)
        }
        if (image == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The image writes itself inline, and its reader must consume exactly those values
            // before headerImage's flag is read.
            image.writeToParcel(out, flags)
        }
        if (headerImage == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            headerImage.writeToParcel(out, flags)
        }
        // id is never null, which the reader's !! relies on.
        out.writeString(id)
        if (membershipStatus == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(membershipStatus!!.name)
        }
        out.writeInt(if (membersViewable == true) 1 else 0)
        out.writeInt(if (onefeed == true) 1 else 0)
        out.writeInt(if (imageDefault == true) 1 else 0)
        out.writeInt(if (commentingEnabled == true) 1 else 0)
        out.writeInt(if (sharingEnabled == true) 1 else 0)
        out.writeInt(if (highlightAdmins == true) 1 else 0)
        out.writeInt(if (highlightNewMembers == true) 1 else 0)
    }

    class Creator : Parcelable.Creator<Group> {
        /**
         * Arguments are positional in constructor order, so reordering the constructor parameters
         * breaks reading even if writeToParcel is unchanged; valueOf throws on a name that matches
         * no constant.
         */
        override fun createFromParcel(parcel: Parcel): Group {
            return Group(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else MembershipType.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else PostingPermission.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else UserRole.valueOf(parcel.readString()!!),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else LayoutType.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else ImageFromApi.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ImageFromApi.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else UserMembership.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
            )
        }

        /**
         * Gives a null-filled array of the requested size.
         */
        override fun newArray(size: Int): Array<Group?> {
            return arrayOfNulls(size)
        }
    }
}
