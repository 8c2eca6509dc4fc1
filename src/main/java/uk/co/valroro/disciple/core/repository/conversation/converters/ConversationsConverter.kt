/*
 * Converts service DTOs for friends, search results, friend requests, conversations and messages
 * into domain models. convertFriend and convertUser turn user DTOs into Friend, returning null
 * without an id and filling defaults for other missing fields. Conversation and message mapping
 * reuse convertFriend for members and authors, and convertMessage for the last message. The list
 * conversions drop null entries and items that fail to map, so incomplete server data gives
 * shorter lists rather than errors, except convertMessages, which keeps nulls.
 */
package uk.co.valroro.disciple.core.repository.conversation.converters

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMembership
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationsWithMeta
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessageDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto
import uk.co.valroro.disciple.core.repository.friendaccount.RequestUserDto
import uk.co.valroro.disciple.core.service.conversation.dto.SearchResponseDto

object ConversationsConverter {

    /**
     * A missing id yields null; every other absent field gets a default: empty name, false flags,
     * zero counts, null avatar. For example, a dto with only id "7" becomes Friend "7" with an
     * empty name and zero counts.
     */
    private fun convertFriend(dto: FriendDto): Friend? {
        val id = dto.id ?: return null
        // A missing relationship is looked up as "no_relation" through Relationship.getByName.
        val relationship = dto.relationship ?: "no_relation"
        return Friend(
            id = id,
            displayName = dto.displayName ?: "",
            relationship = Relationship.getByName(relationship),
            acceptsFriendsRequests = dto.acceptsFriendsRequests ?: false,
            verified = dto.verified ?: false,
            avatar = dto.avatar?.let { image -> CommonConverter.convertImage(image) },
            friendsCount = dto.friendsCount ?: 0,
            followersCount = dto.followersCount ?: 0,
            followedUsersCount = dto.followedUsersCount ?: 0,
            postsCount = dto.postsCount ?: 0
        )
    }

    /**
     * A null dto or null id gives null. The numeric id is turned into a String, so 42 becomes
     * "42", and all four counts are always zero.
     */
    private fun convertUser(dto: RequestUserDto?): Friend? {
        val id = dto?.id ?: return null
        return Friend(
            id = id.toString(),
            displayName = dto.displayName ?: "",
            relationship = Relationship.getByName(dto.relationship ?: "no_relation"),
            acceptsFriendsRequests = dto.acceptsFriendsRequests,
            verified = dto.verified,
            avatar = dto.avatar?.let { image -> CommonConverter.convertImage(image) },
            friendsCount = 0,
            followersCount = 0,
            followedUsersCount = 0,
            postsCount = 0
        )
    }

    /**
     * The !! throws a NullPointerException when the sender is missing or has no id, rather than
     * returning null.
     */
    fun convertFriendRequest(response: FriendRequestDto): Friend {
        return convertUser(response.sender)!!
    }

    /**
     * A null friendships list becomes empty, and friendships whose friend has no id are dropped.
     */
    fun convertFriendsResponse(it: FriendsListResponseDto): List<Friend> {
        return it.friendships.orEmpty().filterNotNull().mapNotNull { friendshipDto -> convertFriend(friendshipDto.friend) }
    }

    fun convertSearchUsersResponse(it: SearchResponseDto): List<Friend> {
        return it.users.orEmpty().filterNotNull().mapNotNull { userDto -> convertFriend(userDto) }
    }

    /**
     * The return inside the argument list makes the whole function return null when the id is
     * missing. A null memberships list becomes empty, and memberships whose user is absent or has
     * no id are skipped.
     */
    private fun mapConversation(dto: ConversationDto): Conversation? {
        return Conversation(
            id = dto.id ?: return null,
            lastMessage = dto.lastMessage?.let { convertMessage(it) },
            memberships = (dto.memberships ?: listOf()).mapNotNull { membershipDto ->
                ConversationMembership(
                    user = membershipDto.user?.let { convertFriend(it) } ?: return@mapNotNull null,
                    lastReadMessageId = membershipDto.lastReadMessageId
                )
            }
        )
    }

    /**
     * nextPage is null when meta or its next value is absent.
     */
    fun convertConversationsResponse(it: ConversationsDto): ConversationsWithMeta {
        return ConversationsWithMeta(
            conversations = it.conversations.orEmpty().filterNotNull().mapNotNull { conversation -> mapConversation(conversation) },
            nextPage = it.meta?.next
        )
    }

    fun convertConversationResponse(dto: ConversationResponseDto): Conversation? {
        return dto.conversation?.let { mapConversation(it) }
    }

    /**
     * Unlike the other list conversions, messages that fail to convert stay as null entries, so
     * the output has the same size as the input.
     */
    fun convertMessages(it: MessagesResponseDto): List<ConversationMessage?> {
        return it.messages.map { message -> convertMessage(message) }
    }

    /**
     * Returns null when id, conversationId or a convertible author is missing. Content defaults to
     * an empty string, and a missing sentAt becomes the time of conversion, so converting the same
     * dto twice gives different timestamps.
     */
    fun convertMessage(it: MessageDto): ConversationMessage? {
        return ConversationMessage(
            id = it.id ?: return null,
            conversationId = it.conversationId ?: return null,
            author = it.author?.let { convertFriend(it) } ?: return null,
            content = it.content ?: "",
            sentAt = it.sentAt ?: DateTime.now()
        )
    }
}
