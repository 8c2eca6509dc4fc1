/*
 * Converts between the domain Account and its nullable, Gson-annotated AccountMapping in both
 * directions, passing avatar, custom values, legal agreement and groups to the four injected
 * mappers. Writing copies every field as it is. Reading back tolerates missing data: it rejects
 * the whole account only when a core field is absent and fills the other fields with defaults. The
 * two methods share no state, so they can be called in any order.
 */
package account.cache

import uk.co.valroro.disciple.core.kernel.model.entity.Account

class AccountMapper(
    private val imageFromApiMapper: ImageFromApiMapper,
    private val customValueMapper: CustomValueMapper,
    private val agreedLegalMapper: AgreedLegalMapper,
    private val groupMapper: GroupMapper
) {

    /**
     * Sets every field of the mapping from the account. Avatar and legal agreement stay null when
     * absent, and both lists are converted element by element in their original order.
     */
    fun toAccountMapping(account: Account): AccountMapping {
        return AccountMapping(
            id = account.id,
            email = account.email,
            displayName = account.displayName,
            avatar = account.avatar?.let(imageFromApiMapper::toImageFromApiMapping),
            relationship = account.relationship,
            sex = account.sex,
            canPush = account.canPush,
            accessibleWalls = account.accessibleWalls,
            role = account.role,
            verified = account.verified,
            emailConfirmationRequired = account.emailConfirmationRequired,
            emailConfirmed = account.emailConfirmed,
            followed = account.followed,
            followable = account.followable,
            friendsCount = account.friendsCount,
            postsCount = account.postsCount,
            customUserValues = account.customUserValues.map(customValueMapper::toCustomValueMapping),
            trialTaken = account.trialTaken,
            agreedLegal = account.agreedLegal?.let(agreedLegalMapper::toAgreedLegalMapping),
            onboardingCompleted = account.onboardingCompleted,
            followersCount = account.followersCount,
            followedUsersCount = account.followedUsersCount,
            accessibleGroups = account.accessibleGroups.map(groupMapper::toGroupMapping)
        )

    }

    /**
     * Returns null when id, email, display name, relationship or role is missing. Any other null
     * takes a default: false for flags, 0 for counts, null for sex, avatar and legal agreement,
     * and empty for lists. For example, a mapping with all core fields but with canPush and
     * friendsCount null yields an account with canPush false and friendsCount 0.
     */
    fun toAccount(accountMapping: AccountMapping): Account? {
        val accountId = accountMapping.id ?: return null
        val email = accountMapping.email ?: return null
        val displayName = accountMapping.displayName ?: return null
        val relationship = accountMapping.relationship ?: return null
        val canPush = accountMapping.canPush ?: false
        // Null entries in the list are dropped and the rest are copied into a new ArrayList; a
        // null list becomes empty.
        val accessibleWalls = ArrayList(accountMapping.accessibleWalls.orEmpty().filterNotNull())
        val role = accountMapping.role ?: return null
        val verified = accountMapping.verified ?: false
        val emailConfirmationRequired = accountMapping.emailConfirmationRequired ?: false
        val emailConfirmed = accountMapping.emailConfirmed ?: false
        val followed = accountMapping.followed ?: false
        val followable = accountMapping.followable ?: false
        val friendsCount = accountMapping.friendsCount ?: 0
        val postsCount = accountMapping.postsCount ?: 0
        val trialTaken = accountMapping.trialTaken ?: false
        val onboardingCompleted = accountMapping.onboardingCompleted ?: false
        val followersCount = accountMapping.followersCount ?: 0
        val followedUsersCount = accountMapping.followedUsersCount ?: 0

        // Custom values lacking a field id, value or URL type are skipped rather than failing the
        // account, because toCustomValue returns null for them. For example, two entries where one
        // has no value give a one-element list.
        val account = Account(
            id = accountId,
            email = email,
            displayName = displayName,
            avatar = accountMapping.avatar?.let(imageFromApiMapper::toImageFromApi),
            relationship = relationship,
            sex = accountMapping.sex,
            canPush = canPush,
            accessibleWalls = accessibleWalls,
            role = role,
            verified = verified,
            emailConfirmationRequired = emailConfirmationRequired,
            emailConfirmed = emailConfirmed,
            followed = followed,
            followable = followable,
            friendsCount = friendsCount,
            postsCount = postsCount,
            customUserValues = ArrayList(
                accountMapping.customUserValues.orEmpty().filterNotNull()
                    .mapNotNull(customValueMapper::toCustomValue)
            ),
            trialTaken = trialTaken,
            agreedLegal = accountMapping.agreedLegal?.let(agreedLegalMapper::toAgreedLegal),
            onboardingCompleted = onboardingCompleted,
            followersCount = followersCount,
            followedUsersCount = followedUsersCount
        )
        // Groups are assigned after construction with null entries dropped, and map keeps every
        // remaining one, so the group count equals the number of non-null entries.
        account.accessibleGroups = ArrayList(
            accountMapping.accessibleGroups.orEmpty().filterNotNull()
                .map(groupMapper::toGroup)
        )

        return account
    }

}
