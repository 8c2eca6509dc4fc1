package uk.co.valroro.disciple.core.service.account.dto

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property is nullable with a null default, so a payload that omits a key leaves that
 * property null rather than failing; callers must treat null as "not sent", not as false or zero.
 * Each c_2 annotation sits on the backing field and carries the snake_case key that the field maps
 * to, so renaming a Kotlin property does not change its wire name.
 */
data class AccountDto(
        @field:c_2("id") val id: Long? = null,
        @field:c_2("email") val email: String? = null,
        @field:c_2("display_name") val displayName: String? = null,
        @field:c_2("avatar") val avatar: CommonImageVersionsDto? = null,
        @field:c_2("relationship") val relationship: String? = null,
        @field:c_2("born_at") val bornAt: DateTime? = null,
        @field:c_2("sex") val sex: String? = null,
        @field:c_2("can_push") val canPush: Boolean? = null,
        @field:c_2("accessible_walls") val accessibleWalls: List<String>? = null,
        @field:c_2("role") val role: String? = null,
        @field:c_2("verified") val verified: Boolean? = null,
        @field:c_2("email_confirmation_required") val emailConfirmationRequired: Boolean? = null,
        @field:c_2("email_confirmed") val emailConfirmed: Boolean? = null,
        @field:c_2("followed") val followed: Boolean? = null,
        @field:c_2("followable") val followable: Boolean? = null,
        @field:c_2("friends_count") val friendsCount: Int? = null,
        @field:c_2("followers_count") val followersCount: Int? = null,
        @field:c_2("followed_users_count") val followedUsersCount: Int? = null,
        @field:c_2("posts_count") val postsCount: Int? = null,
        @field:c_2("custom_user_values") val customUserValues: List<CustomValueDto>? = null,
        @field:c_2("trial_taken") val trialTaken: Boolean? = null,
        @field:c_2("agreed_legal") val agreedLegal: AgreedLegalDto? = null,
        @field:c_2("onboarding_completed") val onboardingCompleted: Boolean? = null,
        @field:c_2("subscription_status") val subscriptionStatus: String? = null
)
