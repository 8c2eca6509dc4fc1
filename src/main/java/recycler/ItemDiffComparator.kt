/*
 * Diff checks that receive each item together with its position in the old or new list.
 */
package recycler

interface ItemDiffComparator<VM> {
    fun areItemsTheSame(oldPosition: Int, oldItem: VM, newPosition: Int, newItem: VM): Boolean
    fun areContentsTheSame(oldPosition: Int, oldItem: VM, newPosition: Int, newItem: VM): Boolean
}
