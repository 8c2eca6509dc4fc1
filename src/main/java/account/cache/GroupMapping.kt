package account.cache

import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and defaults to null, so a mapping can be built even when values are
 * missing. Defaults are applied only when converting back in GroupMapper.toGroup. The annotation
 * arguments differ from the property names, so renaming a property leaves its annotation value
 * unchanged.
 */
data class GroupMapping(
    @field:c_2("q") val id: String? = null,
    @field:c_2("g") val name: String? = null,
    @field:c_2("o") val layout: LayoutType? = null,
    @field:c_2("p") val image: ImageFromApiMapping? = null,
    @field:c_2("header_image") val headerImage: ImageFromApiMapping? = null,
    @field:c_2("l") val membersCount: Int? = null,
    @field:c_2("h") val key: String? = null,
    @field:c_2("j") val postingPermission: PostingPermission? = null,
    @field:c_2("k") val hottestFilterEnabled: Boolean? = null,
    @field:c_2("u") val imageDefault: Boolean? = null,
    @field:c_2("n") val description: String? = null,
    @field:c_2("v") val commentingEnabled: Boolean? = null,
    @field:c_2("w") val sharingEnabled: Boolean? = null,
    @field:c_2("x") val highlightAdmins: Boolean? = null,
    @field:c_2("s") val membersViewable: Boolean? = null,
    @field:c_2("t") val onefeed: Boolean? = null,
    @field:c_2("y") val highlightNewMembers: Boolean? = null,
    @field:c_2("r") val membershipStatus: UserMembership? = null,
    @field:c_2("i") val membershipType: MembershipType? = null,
    @field:c_2("m") val userRole: UserRole? = null,
)
