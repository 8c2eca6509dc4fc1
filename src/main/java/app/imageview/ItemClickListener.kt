/*
 * Receives the page position of a tapped image in the pager.
 */
package app.imageview

interface ItemClickListener {
    fun onItemClick(position: Int)
}
