/*
 * Models an account, the permission checks built on its role and groups, and its conversion to and
 * from an Android Parcel. The wall and group checks combine the accessibleWalls key list with the
 * accessibleGroups list, which is filled in after construction. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order. Booleans are written as ints
 * 1 or 0, and each nullable nested parcelable is preceded by a 0/1 presence flag.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.account.model.value.RoleType
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission

data class Account(
    override val id: String,
    var email: String,
    var displayName: String,
    val avatar: ImageFromApi? = null,
    val relationship: Relationship,
    val sex: String? = null,
    val canPush: Boolean = false,
    val accessibleWalls: ArrayList<String> = arrayListOf(),
    val role: RoleType,
    val verified: Boolean = false,
    val emailConfirmationRequired: Boolean = false,
    val emailConfirmed: Boolean = false,
    val followed: Boolean = false,
    val followable: Boolean = false,
    val friendsCount: Int = 12,
    val postsCount: Int = 10,
    val customUserValues: ArrayList<CustomValue> = arrayListOf(),
    val trialTaken: Boolean = false,
    val agreedLegal: AgreedLegal? = null,
    val onboardingCompleted: Boolean = false,
    val followersCount: Int = 32,
    val followedUsersCount: Int = 60
) : WithEntityId, Parcelable {

    /**
     * This property is declared in the class body, so the data class equals, hashCode, copy and
     * toString ignore it. writeToParcel does not write it either, so an Account rebuilt from a
     * Parcel starts with an empty list.
     */
    var accessibleGroups: ArrayList<Group> = ArrayList()

    /**
     * A null wall gives false. Otherwise the result is true if any of three conditions holds: the
     * wall is onefeed and the account has at least one accessible wall key, anyone may post there,
     * or the account is admin on it. Example: for a onefeed wall without EVERYONE permission and
     * with a non-admin role, the result depends only on accessibleWalls being non-empty.
     */
    fun canPostOnWall(wall: Group?): Boolean {
        wall ?: return false
        return (wall.onefeed && accessibleWalls.isNotEmpty()) || wall.postingPermission == PostingPermission.EVERYONE || wall.userRole == UserRole.ADMIN
    }

    /**
     * Only ADMINISTRATOR and ARTIST may stream. CONTRIBUTOR returns false here, even though
     * isArtist returns true for it.
     */
    fun canStream(): Boolean {
        return when (role) {
            RoleType.ADMINISTRATOR, RoleType.ARTIST -> true
            else -> false
        }
    }

    /**
     * Returns the first group whose key matches, or null if none does.
     */
    fun getAccessibleGroup(groupKey: String) = accessibleGroups.firstOrNull { it.key == groupKey }

    /**
     * Recomputed on every read. Keeps only the groups whose key also appears in accessibleWalls,
     * in accessibleGroups order.
     */
    val filteredAccessibleGroups: List<Group> get() = accessibleGroups
        .filter { accessibleWalls.contains(it.key) }

    /**
     * Uses the same rules as the last two conditions of canPostOnWall, without the onefeed case.
     */
    fun getGroupsUserCanPostTo(): List<Group> =
        accessibleGroups.filter { it.postingPermission == PostingPermission.EVERYONE || it.userRole == UserRole.ADMIN }

    /**
     * Returns the first image version's URL, or an empty string if the avatar, versions or images
     * are null or the image list is empty.
     */
    fun getThumbnailUrl(): String = avatar?.versions?.images?.firstOrNull()?.url ?: ""

    fun isAdminInSomeGroup(): Boolean = accessibleGroups.any { it.userRole == UserRole.ADMIN }

    fun isArtist(): Boolean = (role == RoleType.CONTRIBUTOR || role == RoleType.ARTIST)

    /**
     * Email counts as confirmed unless both the caller's flag and emailConfirmationRequired are
     * true; only then does emailConfirmed decide. Example: (true, required, unconfirmed) gives
     * false, while a false argument always gives true.
     */
    fun isEmailConfirmed(requireEmailConfirmation: Boolean) =
        if (requireEmailConfirmation && emailConfirmationRequired) emailConfirmed else true

    fun isFriend() = relationship == Relationship.FRIEND

    /**
     * Enums are written by name and restored with valueOf, which throws on a name it does not
     * know.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(id)
            writeString(email)
            writeString(displayName)
            // The 0/1 marker tells the reader whether an ImageFromApi record follows.
            if (avatar == null) {
                writeInt(0)
            } else {
                writeInt(1)
                avatar.writeToParcel(this, flags)
            }
            writeString(relationship.name)
            writeString(sex)
            writeInt(if (canPush) 1 else 0)
            writeStringList(accessibleWalls)
            writeString(role.name)
            writeInt(if (verified) 1 else 0)
            writeInt(if (emailConfirmationRequired) 1 else 0)
            writeInt(if (emailConfirmed) 1 else 0)
            writeInt(if (followed) 1 else 0)
            writeInt(if (followable) 1 else 0)
            writeInt(friendsCount)
            writeInt(postsCount)
            // Count followed by each value, without per-item presence markers
            writeInt(customUserValues.size)
            for (value in customUserValues) {
                value.writeToParcel(this, flags)
            }
            writeInt(if (trialTaken) 1 else 0)
            if (agreedLegal == null) {
                writeInt(0)
            } else {
                writeInt(1)
                agreedLegal.writeToParcel(this, flags)
            }
            writeInt(if (onboardingCompleted) 1 else 0)
            writeInt(followersCount)
            writeInt(followedUsersCount)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Account> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them. The !! operators throw
         * if id, email, displayName, relationship, role or the wall list read back as null.
         */
        override fun createFromParcel(source: Parcel): Account {
            val id = source.readString()!!
            val email = source.readString()!!
            val displayName = source.readString()!!
            val avatar = if (source.readInt() == 0) null else ImageFromApi.CREATOR.createFromParcel(source)
            val relationship = Relationship.valueOf(source.readString()!!)
            val sex = source.readString()
            val canPush = source.readInt() != 0
            val accessibleWalls = source.createStringArrayList()!!
            val role = RoleType.valueOf(source.readString()!!)
            val verified = source.readInt() != 0
            val emailConfirmationRequired = source.readInt() != 0
            val emailConfirmed = source.readInt() != 0
            val followed = source.readInt() != 0
            val followable = source.readInt() != 0
            val friendsCount = source.readInt()
            val postsCount = source.readInt()
            // The count is read first; it sizes the list and makes the loop consume exactly that
            // many CustomValue records.
            val customValuesCount = source.readInt()
            val customUserValues = ArrayList<CustomValue>(customValuesCount)
            for (i in 0 until customValuesCount) {
                customUserValues.add(CustomValue.CREATOR.createFromParcel(source))
            }
            val trialTaken = source.readInt() != 0
            val agreedLegal = if (source.readInt() == 0) null else AgreedLegal.CREATOR.createFromParcel(source)
            val onboardingCompleted = source.readInt() != 0
            val followersCount = source.readInt()
            val followedUsersCount = source.readInt()
            return Account(
                id,
                email,
                displayName,
                avatar,
                relationship,
                sex,
                canPush,
                accessibleWalls,
                role,
                verified,
                emailConfirmationRequired,
                emailConfirmed,
                followed,
                followable,
                friendsCount,
                postsCount,
                customUserValues,
                trialTaken,
                agreedLegal,
                onboardingCompleted,
                followersCount,
                followedUsersCount
            )
        }

        override fun newArray(size: Int): Array<Account?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Account> = Creator()
    }
}
