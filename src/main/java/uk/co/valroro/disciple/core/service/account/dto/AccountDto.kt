package uk.co.valroro.disciple.core.service.account.dto

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so a payload that omits a key leaves that
 * property null rather than failing; callers must treat null as "not sent", not as false or zero.
 * Each SerializedName annotation sits on the backing field and carries the snake_case key that the field maps
 * to, so renaming a Kotlin property does not change its wire name.
 */
data class AccountDto(
        @field:SerializedName("id") val id: Long? = null,
        @field:SerializedName("email") val email: String? = null,
        @field:SerializedName("display_name") val displayName: String? = null,
        @field:SerializedName("avatar") val avatar: CommonImageVersionsDto? = null,
        @field:SerializedName("relationship") val relationship: String? = null,
        @field:SerializedName("born_at") val bornAt: DateTime? = null,
        @field:SerializedName("sex") val sex: String? = null,
        @field:SerializedName("can_push") val canPush: Boolean? = null,
        @field:SerializedName("accessible_walls") val accessibleWalls: List<String>? = null,
        @field:SerializedName("role") val role: String? = null,
        @field:SerializedName("verified") val verified: Boolean? = null,
        @field:SerializedName("email_confirmation_required") val emailConfirmationRequired: Boolean? = null,
        @field:SerializedName("email_confirmed") val emailConfirmed: Boolean? = null,
        @field:SerializedName("followed") val followed: Boolean? = null,
        @field:SerializedName("followable") val followable: Boolean? = null,
        @field:SerializedName("friends_count") val friendsCount: Int? = null,
        @field:SerializedName("followers_count") val followersCount: Int? = null,
        @field:SerializedName("followed_users_count") val followedUsersCount: Int? = null,
        @field:SerializedName("posts_count") val postsCount: Int? = null,
        @field:SerializedName("custom_user_values") val customUserValues: List<CustomValueDto>? = null,
        @field:SerializedName("trial_taken") val trialTaken: Boolean? = null,
        @field:SerializedName("agreed_legal") val agreedLegal: AgreedLegalDto? = null,
        @field:SerializedName("onboarding_completed") val onboardingCompleted: Boolean? = null,
        @field:SerializedName("subscription_status") val subscriptionStatus: String? = null
)
