/*
 * Callbacks for a page selected by index and for a reset.
 */
package view

interface ItemListener {
    fun onPageSelected(index: Int)

    fun onReset()
}
