/*
 * Holds an account in a flat, Gson-serializable form where every property is nullable and defaults
 * to null. JSON lacking a key still deserializes, and AccountMapper.toAccount decides what each
 * null means. The nested avatar, legal agreement, custom values and groups use their own mapping
 * types.
 */
package account.cache

import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.account.model.value.RoleType
import com.google.gson.annotations.SerializedName

/**
 * Each property is read and written under the short key in its SerializedName. If a key changes,
 * JSON written earlier no longer fills that property and it reads as null. For id, email, display
 * name, relationship or role, that makes toAccount return null.
 */
data class AccountMapping(
        @SerializedName("h") val id: String? = null,
        @SerializedName("j") val displayName: String? = null,
        @SerializedName("g") val accessibleGroups: List<GroupMapping>? = null,
        @SerializedName("u") val emailConfirmationRequired: Boolean? = null,
        @SerializedName("n") val sex: String? = null,
        @SerializedName("G") val followedUsersCount: Int? = null,
        @SerializedName("w") val followed: Boolean? = null,
        @SerializedName("q") val canPush: Boolean? = null,
        @SerializedName("y") val friendsCount: Int? = null,
        @SerializedName("i") val email: String? = null,
        @SerializedName("l") val relationship: Relationship? = null,
        @SerializedName("k") val avatar: ImageFromApiMapping? = null,
        @SerializedName("F") val followersCount: Int? = null,
        @SerializedName("v") val emailConfirmed: Boolean? = null,
        @SerializedName("x") val followable: Boolean? = null,
        @SerializedName("s") val role: RoleType? = null,
        @SerializedName("A") val customUserValues: List<CustomValueMapping>? = null,
        @SerializedName("t") val verified: Boolean? = null,
        @SerializedName("z") val postsCount: Int? = null,
        @SerializedName("C") val agreedLegal: AgreedLegalMapping? = null,
        @SerializedName("r") val accessibleWalls: List<String>? = null,
        @SerializedName("B") val trialTaken: Boolean? = null,
        @SerializedName("D") val onboardingCompleted: Boolean? = null
)
