package account.cache

import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.account.model.value.RoleType
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so a record with keys missing still deserialises,
 * and AccountMapper.toAccount decides which gaps are fatal.
 */
data class AccountMapping(
        @c_2("h") val id: String? = null,
        @c_2("j") val displayName: String? = null,
        @c_2("g") val accessibleGroups: List<GroupMapping>? = null,
        @c_2("u") val emailConfirmationRequired: Boolean? = null,
        @c_2("n") val sex: String? = null,
        @c_2("G") val followedUsersCount: Int? = null,
        @c_2("w") val followed: Boolean? = null,
        @c_2("q") val canPush: Boolean? = null,
        @c_2("y") val friendsCount: Int? = null,
        @c_2("i") val email: String? = null,
        @c_2("l") val relationship: Relationship? = null,
        @c_2("k") val avatar: ImageFromApiMapping? = null,
        @c_2("F") val followersCount: Int? = null,
        @c_2("v") val emailConfirmed: Boolean? = null,
        @c_2("x") val followable: Boolean? = null,
        @c_2("s") val role: RoleType? = null,
        @c_2("A") val customUserValues: List<CustomValueMapping>? = null,
        @c_2("t") val verified: Boolean? = null,
        @c_2("z") val postsCount: Int? = null,
        @c_2("C") val agreedLegal: AgreedLegalMapping? = null,
        @c_2("r") val accessibleWalls: List<String>? = null,
        @c_2("B") val trialTaken: Boolean? = null,
        @c_2("D") val onboardingCompleted: Boolean? = null
)
