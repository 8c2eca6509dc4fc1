package recycler

/**
 * The kind of list an endless list adapter shows.
 */
interface ListModel
