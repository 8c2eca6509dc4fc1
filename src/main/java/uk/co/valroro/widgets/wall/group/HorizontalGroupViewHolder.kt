/*
 * Fixes the view holder type for HorizontalGroupWidget rows, adding nothing to BaseViewHolder.
 */
package uk.co.valroro.widgets.wall.group

import horizontalgroup.HorizontalGroupWidget
import horizontalgroup.HorizontalGroupWidgetVM
import recycler.BaseViewHolder

class HorizontalGroupViewHolder(view: HorizontalGroupWidget)
    : BaseViewHolder<HorizontalGroupWidgetVM, HorizontalGroupWidget>(view)
