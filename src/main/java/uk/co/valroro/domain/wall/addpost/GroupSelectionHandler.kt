/*
 * Passes each selected group unchanged to the fragment's onGroupSelected.
 */
package uk.co.valroro.domain.wall.addpost

import uk.co.valroro.disciple.core.kernel.model.entity.Group

internal class GroupSelectionHandler(private val fragment: PostOnWallFragment) : (Group) -> Unit {

    override fun invoke(group: Group) = fragment.onGroupSelected(group)

}
