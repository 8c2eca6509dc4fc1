/*
 * Holds a group in the shape Gson reads and writes for the cache. Every field defaults to null, so
 * a record that lacks any key still deserializes. GroupMapper turns it into a Group and fills in
 * the gaps.
 */
package account.cache

import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission
import com.google.gson.annotations.SerializedName

/**
 * Most properties are stored under the single-letter keys given in SerializedName. Renaming a
 * property therefore leaves stored JSON readable. Changing a key makes existing cached entries
 * lose that field, and toGroup then substitutes its fallback value.
 */
data class GroupMapping(
    @field:SerializedName("q") val id: String? = null,
    @field:SerializedName("g") val name: String? = null,
    @field:SerializedName("o") val layout: LayoutType? = null,
    @field:SerializedName("p") val image: ImageFromApiMapping? = null,
    @field:SerializedName("header_image") val headerImage: ImageFromApiMapping? = null,
    @field:SerializedName("l") val membersCount: Int? = null,
    @field:SerializedName("h") val key: String? = null,
    @field:SerializedName("j") val postingPermission: PostingPermission? = null,
    @field:SerializedName("k") val hottestFilterEnabled: Boolean? = null,
    @field:SerializedName("u") val imageDefault: Boolean? = null,
    @field:SerializedName("n") val description: String? = null,
    @field:SerializedName("v") val commentingEnabled: Boolean? = null,
    @field:SerializedName("w") val sharingEnabled: Boolean? = null,
    @field:SerializedName("x") val highlightAdmins: Boolean? = null,
    @field:SerializedName("s") val membersViewable: Boolean? = null,
    @field:SerializedName("t") val onefeed: Boolean? = null,
    @field:SerializedName("y") val highlightNewMembers: Boolean? = null,
    @field:SerializedName("r") val membershipStatus: UserMembership? = null,
    @field:SerializedName("i") val membershipType: MembershipType? = null,
    @field:SerializedName("m") val userRole: UserRole? = null,
)
