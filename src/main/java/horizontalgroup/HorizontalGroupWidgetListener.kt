/*
 * One callback for clicks on a horizontal group widget.
 */
package horizontalgroup

interface HorizontalGroupWidgetListener {
    /**
     * Passes the clicked widget's view model, so the listener knows which one.
     */
    fun onWidgetClicked(horizontalGroupWidgetVM: HorizontalGroupWidgetVM)
}
