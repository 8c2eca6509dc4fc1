/*
 * Maps each membership type to the string resource used to display it.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import androidx.annotation.StringRes
import uk.co.valroro.cvgnation.R

@StringRes fun MembershipType.localizedValue(): Int {
    // This when is the return value and must be exhaustive, so adding a MembershipType constant
    // fails compilation until a branch is added here.
    return when (this) {
        MembershipType.MANDATORY -> R.string.membership_type_mandatory
        MembershipType.PUBLIC -> R.string.membership_type_public
        MembershipType.PRIVATE -> R.string.membership_type_private
        MembershipType.SECRET -> R.string.membership_type_secret
    }
}
