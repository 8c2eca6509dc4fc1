/*
 * AccountData holds what a profile screen needs about one user: identity, counters, custom values
 * and a set of flags saying which widgets and actions to show. The flags are not stored on the
 * source entities. The companion's fromAccount and fromFriend work them out from the entity, the
 * friend-request state and whether the viewer is logged in. anyActionVisible folds the action
 * flags into one answer. equals and hashCode cover every constructor field, including the mutable
 * email and displayName, so changing those changes both results.
 */
package app.profile

import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.Relationship

/**
 * The factories pass all constructor arguments by position, so reordering or inserting a parameter
 * silently shifts every later flag unless both factories are updated.
 */
class AccountData(
    val id: String,
    var email: String,
    var displayName: String,
    val avatar: ImageFromApi?,

    val friendsCount: Int,
    val postsCount: Int,
    val customUserValues: ArrayList<CustomValue>,
    val followersCount: Int,
    val followedUsersCount: Int,
    val ignoreMessagesVisible: Boolean,
    val profileVerifiedVisible: Boolean,
    val threeDotsVisible: Boolean,
    val sideInfoVisible: Boolean,
    val sendMessageVisible: Boolean,
    val acceptRequestVisible: Boolean,
    val addFriendVisible: Boolean,
    val cancelRequestVisible: Boolean,
    val ignoreRequestVisible: Boolean,
    val followVisible: Boolean,
    val followed: Boolean
) {
    /**
     * Only the six action flags count; ignoreMessages, profileVerified, threeDots and sideInfo do
     * not. In fromAccount the other five action flags are always false, so there this equals
     * account.followable.
     */
    val anyActionVisible: Boolean
        get() = acceptRequestVisible || ignoreRequestVisible || sendMessageVisible || addFriendVisible || cancelRequestVisible || followVisible

    /**
     * Compares every field in declaration order and stops at the first difference;
     * customUserValues is compared element by element through the list's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountData) return false

        if (id != other.id) return false
        if (email != other.email) return false
        if (displayName != other.displayName) return false
        if (avatar != other.avatar) return false
        if (friendsCount != other.friendsCount) return false
        if (postsCount != other.postsCount) return false
        if (customUserValues != other.customUserValues) return false
        if (followersCount != other.followersCount) return false
        if (followedUsersCount != other.followedUsersCount) return false
        if (ignoreMessagesVisible != other.ignoreMessagesVisible) return false
        if (profileVerifiedVisible != other.profileVerifiedVisible) return false
        if (threeDotsVisible != other.threeDotsVisible) return false
        if (sideInfoVisible != other.sideInfoVisible) return false
        if (sendMessageVisible != other.sendMessageVisible) return false
        if (acceptRequestVisible != other.acceptRequestVisible) return false
        if (addFriendVisible != other.addFriendVisible) return false
        if (cancelRequestVisible != other.cancelRequestVisible) return false
        if (ignoreRequestVisible != other.ignoreRequestVisible) return false
        if (followVisible != other.followVisible) return false
        return followed == other.followed
    }

    /**
     * Standard 31-multiplier chain over the same fields equals uses; a null avatar adds 0 and each
     * boolean adds 1 or 0, so any field added to equals must be added here too.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + friendsCount
        result = 31 * result + postsCount
        result = 31 * result + customUserValues.hashCode()
        result = 31 * result + followersCount
        result = 31 * result + followedUsersCount
        result = 31 * result + (if (ignoreMessagesVisible) 1 else 0)
        result = 31 * result + (if (profileVerifiedVisible) 1 else 0)
        result = 31 * result + (if (threeDotsVisible) 1 else 0)
        result = 31 * result + (if (sideInfoVisible) 1 else 0)
        result = 31 * result + (if (sendMessageVisible) 1 else 0)
        result = 31 * result + (if (acceptRequestVisible) 1 else 0)
        result = 31 * result + (if (addFriendVisible) 1 else 0)
        result = 31 * result + (if (cancelRequestVisible) 1 else 0)
        result = 31 * result + (if (ignoreRequestVisible) 1 else 0)
        result = 31 * result + (if (followVisible) 1 else 0)
        result = 31 * result + (if (followed) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AccountData(id=$id, email=$email, displayName=$displayName, avatar=$avatar, friendsCount=$friendsCount, postsCount=$postsCount, customUserValues=$customUserValues, followersCount=$followersCount, followedUsersCount=$followedUsersCount, ignoreMessagesVisible=$ignoreMessagesVisible, profileVerifiedVisible=$profileVerifiedVisible, threeDotsVisible=$threeDotsVisible, sideInfoVisible=$sideInfoVisible, sendMessageVisible=$sendMessageVisible, acceptRequestVisible=$acceptRequestVisible, addFriendVisible=$addFriendVisible, cancelRequestVisible=$cancelRequestVisible, ignoreRequestVisible=$ignoreRequestVisible, followVisible=$followVisible, followed=$followed)"
    }

    companion object {
        /**
         * For a plain account, ignore-messages needs an existing friendship and a logged-in
         * viewer, side info needs only a logged-in viewer, and three dots and every request or
         * message action stay hidden. Follow visibility comes straight from account.followable,
         * with no login check.
         */
        fun fromAccount(account: Account, userLoggedIn: Boolean): AccountData {
            return AccountData(
                account.id, account.email, account.displayName, account.avatar,
                account.friendsCount, account.postsCount, account.customUserValues,
                account.followersCount, account.followedUsersCount,
                account.isFriend() && userLoggedIn, account.verified, false, userLoggedIn, false,
                false, false,
                false, false, account.followable, account.followed
            )
        }

        fun fromFriend(friend: Friend, userIsLoggedIn: Boolean): AccountData {
            // Copied into a local so the null check in the conditions below carries over to the
            // state, receiver and sender accesses.
            val friendRequest = friend.friendRequest
            // If request incoming = request is sent to me
            val isRequestIncoming =
                friendRequest != null && "pending" == friendRequest.state && friendRequest.receiver?.relationship == Relationship.SELF

            // Outgoing means a pending request whose sender is the viewer; it mirrors the incoming
            // check from the other side.
            val isRequestOutgoing = friendRequest != null && "pending" == friendRequest.state && friendRequest.sender?.relationship == Relationship.SELF

            // Example: a logged-in viewer looking at a non-friend with no pending request either
            // way who accepts requests gets addFriend shown. Any pending request, or a logged-out
            // viewer, hides it.
            val isSuggested = !friend.isFriend() &&
                    !isRequestIncoming && !isRequestOutgoing &&
                    friend.acceptsFriendsRequests &&
                    userIsLoggedIn

            // An incoming request shows both accept and ignore. Send-message and ignore-messages
            // both need friendship plus login. Follow needs the friend to be followable and to
            // accept friend requests, with no login check.
            return AccountData(
                friend.id, friend.displayName, friend.displayName, friend.avatar,

                friend.friendsCount,
                friend.postsCount,
                friend.customUserValues,
                friend.followersCount,
                friend.followedUsersCount,

                friend.isFriend() && userIsLoggedIn,
                friend.verified,
                true, // threeDots
                userIsLoggedIn && friend.acceptsFriendsRequests,
                friend.isFriend() && userIsLoggedIn,
                isRequestIncoming, // acceptRequest
                isSuggested, // addFriend
                isRequestOutgoing, // cancelRequest
                isRequestIncoming, // ignoreRequest
                friend.followable && friend.acceptsFriendsRequests, // follow
                friend.followed
            )
        }
    }
}
