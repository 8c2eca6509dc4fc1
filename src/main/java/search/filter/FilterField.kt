/*
 * Lets the filters screen reset all its field views through one clear() call.
 */
package search.filter

/** A view of the filters screen that holds values of a filter's fields and can clear them. */
interface FilterField {
    fun clear()
}

/** A view of one field of a filter. */
typealias FilterOptionView = FilterField
