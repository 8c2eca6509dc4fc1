package uk.co.valroro.disciple.core.kernel.model.entity

/**
 * One page of records with the address of the page after it, null on the last page.
 */
data class ListWithNextPage<T>(val list: List<T>, val nextPage: String?)
