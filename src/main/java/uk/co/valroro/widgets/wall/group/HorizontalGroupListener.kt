/*
 * Receives clicks from the group strip, and group clicks also carry the GroupListViewModel that
 * forwarded them.
 */
package uk.co.valroro.widgets.wall.group

import horizontalgroup.HorizontalGroupWidgetVM

interface HorizontalGroupListener {
    fun onGroupClicked(model: GroupListViewModel, entry: HorizontalGroupWidgetVM)

    fun onSchedulePostsClicked()
}
