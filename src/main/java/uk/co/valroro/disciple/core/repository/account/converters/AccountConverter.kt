/*
 * Converts service-layer account DTOs into kernel and repository entities, replacing missing
 * strings, flags and counts with empty text, false or zero. All conversion logic lives in the
 * companion object. Its public functions for accounts, friends, custom fields, mailing lists,
 * tokens and messages rely on private helpers for choices, custom values, legal agreements and
 * mailing items. Message conversion reuses friend conversion for the author. The single instance
 * method forwards to the companion's account conversion.
 */
package uk.co.valroro.disciple.core.repository.account.converters

import auth.AuthenticationToken
import session.network.AuthenticationTokenDto
import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.AgreedLegal
import uk.co.valroro.disciple.core.kernel.model.entity.Choice
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import uk.co.valroro.disciple.core.kernel.model.value.ValueType
import uk.co.valroro.disciple.core.repository.account.model.entity.MailingItem
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNewMessageNotification
import uk.co.valroro.disciple.core.repository.account.model.value.RoleType
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.service.account.dto.AccountDto
import uk.co.valroro.disciple.core.service.account.dto.AgreedLegalDto
import uk.co.valroro.disciple.core.service.account.dto.ChoiceDto
import uk.co.valroro.disciple.core.service.account.dto.CustomFieldDto
import uk.co.valroro.disciple.core.service.account.dto.CustomValueDto
import uk.co.valroro.disciple.core.service.account.dto.MailingItemDto
import uk.co.valroro.disciple.core.service.account.dto.MailingResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendDto

/**
 * Holds no state, so both the instance method and the companion functions can be called without
 * any setup.
 */
class AccountConverter {

    companion object {
        /**
         * Builds an Account with null strings as empty, null flags as false and null counts as
         * zero, while a null avatar or legal agreement stays null. A null wall list or custom
         * value list becomes empty, and null entries inside these lists are dropped, so a list of
         * [a, null, b] yields two items. A null relationship is looked up by the empty name.
         */
        fun convertAccount(dto: AccountDto, availableGroups: ArrayList<Group> = arrayListOf()): Account {
            val item = Account(
                    id = dto.id.toString(),
                    email = dto.email ?: "",
                    displayName = dto.displayName ?: "",
                    avatar = dto.avatar?.let { CommonConverter.convertImage(it) },
                    relationship = Relationship.getByName(dto.relationship ?: ""),
                    sex = dto.sex,
                    canPush = dto.canPush ?: false,
                    accessibleWalls = ArrayList(dto.accessibleWalls.orEmpty().filterNotNull()),
                    role = RoleType.getByName(dto.role),
                    verified = dto.verified ?: false,
                    emailConfirmationRequired = dto.emailConfirmationRequired ?: false,
                    emailConfirmed = dto.emailConfirmed ?: false,
                    followable = dto.followable ?: false,
                    followed = dto.followed ?: false,
                    friendsCount = dto.friendsCount ?: 0,
                    postsCount = dto.postsCount ?: 0,
                    customUserValues = ArrayList(dto.customUserValues.orEmpty().filterNotNull().map { convertCustomValue(it) }),
                    trialTaken = dto.trialTaken ?: false,
                    agreedLegal = dto.agreedLegal.convertAgreedLegal(),
                    onboardingCompleted = dto.onboardingCompleted ?: false,
                    followersCount = dto.followersCount ?: 0,
                    followedUsersCount = dto.followedUsersCount ?: 0
            )
            // Groups are set after construction because they are not a constructor argument; with
            // the default argument the account gets an empty list.
            item.accessibleGroups = availableGroups
            return item
        }

        // AGREED LEGAL
        private fun AgreedLegalDto?.convertAgreedLegal(): AgreedLegal? =
                this?.let { AgreedLegal(it.privacyPolicyVersion, it.termsConditionsVersion) }

        // CHOICE
        private fun convertChoice(dto: ChoiceDto): Choice = Choice(dto.id, dto.label)

        // CUSTOM VALUE
        private fun convertCustomValue(dto: CustomValueDto): CustomValue =
                CustomValue(
                        fieldId = dto.fieldId,
                        value = dto.value,
                        urlType = UrlType.getByName(dto.urlType ?: "")
                )

        // MAILING
        private fun convertMailingItem(dto: MailingItemDto): MailingItem =
                MailingItem(
                        id = dto.id,
                        name = dto.name,
                        optOut = dto.optOut
                )

        /**
         * Delegates entirely to the DTO's own toAuthenticationToken conversion.
         */
        fun convertAuthenticationToken(dto: AuthenticationTokenDto): AuthenticationToken =
                dto.toAuthenticationToken()

        /**
         * Copies the titles and flags as given, resolves the value type by name and converts each
         * choice in its original order.
         */
        fun convertCustomUserField(entry: CustomFieldDto): CustomUserField =
                (CustomUserField(entry.id, entry.title, entry.shortTitle, ValueType.getByName(entry.valueType),
                        entry.mandatory, entry.showOnOnboarding, entry.public, entry.searchable, entry.choices.map { convertChoice(it) }))

        /**
         * Uses the same empty-string, false and zero defaults as account conversion, but a missing
         * relationship is looked up as "no_relation" rather than the empty name.
         */
        fun convertFriend(it: FriendDto): Friend {
            return Friend(it.id.toString(),
                    it.displayName ?: "",
                    Relationship.getByName(it.relationship ?: "no_relation"),
                    it.acceptsFriendsRequests ?: false,
                    it.verified ?: false,
                    it.avatar?.let { avatar -> CommonConverter.convertImage(avatar) },
                    it.friendsCount ?: 0,
                    it.followersCount ?: 0,
                    it.followedUsersCount ?: 0,
                    it.postsCount ?: 0
            )
        }

        /**
         * Converts every mailing list entry in order; an empty mailingLists gives an empty result.
         */
        fun convertMailingResponse(dto: MailingResponseDto): List<MailingItem> =
                dto.mailingLists.map { convertMailingItem(it) }

        /**
         * Passes the message fields through unchanged and converts the author with convertFriend,
         * so the author's defaults follow that function.
         */
        fun convertMessage(dto: UserNewMessageNotification): ConversationMessage {
            return ConversationMessage(dto.id,
                    dto.conversationId,
                    dto.content,
                    dto.sentAt,
                    convertFriend(dto.author)
            )
        }
    }

    /**
     * Forwards to the companion with the default empty group list, so accounts converted here have
     * no accessible groups.
     */
    fun convertAccount(dto: AccountDto): Account = Companion.convertAccount(dto)
}
