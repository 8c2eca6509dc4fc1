/*
 * Called by LinkViewModel.onClick with the view model itself.
 */
package link

interface LinkListener {
    fun onLinkClicked(linkWidgetVM: LinkViewModel)
}
