/*
 * Gives the default behaviour for a paged-list holder. Every change builds a new EndlessList state
 * from the records in list and pushes it to both subjects. Implementers supply nextPage and the
 * two subjects. list keeps the last state, both for replay and as the base of the next change,
 * while publishList reaches only current subscribers.
 */
package uk.co.valroro.disciple.core.kernel.list

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * The state of a paged list: the cursor of the next page, the latest list, and a stream of published lists.
 * Each change is kept as the latest list and published.
 */
interface EndlessListManager<T : WithEntityId> {
    var nextPage: String?
    val publishList: PublishSubject<EndlessList<T>>
    val list: BehaviorSubject<EndlessList<T>>

    fun listSubject(): BehaviorSubject<EndlessList<T>> = list

    /** Replaces the records with a first page; the next-page cursor stays unless one is given. */
    fun set(records: List<T>, nextPage: String? = this.nextPage) {
        this.nextPage = nextPage
        publish(EndlessList.Ready(records))
    }

    /** Adds a further page after the records already loaded. */
    fun append(records: List<T>, nextPage: String? = this.nextPage) {
        this.nextPage = nextPage
        publish(EndlessList.Ready(current() + records))
    }

    /** Puts one record in front of the records already loaded. */
    fun appendBegginig(record: T) {
        publish(EndlessList.Ready(listOf(record) + current()))
    }

    /** Marks a page as loading, keeping the records already loaded. */
    fun loading() {
        publish(EndlessList.Loading(current()))
    }

    /** Marks the last load as failed, keeping the records already loaded; a missing code is -1. */
    fun error(code: Int?, message: String?, throwable: Throwable?) {
        publish(EndlessList.Error(current(), BasicError(code ?: -1, message ?: "", throwable)))
    }

    /**
     * With no state yet, changes start from an empty list, so appending a first page gives just
     * that page.
     */
    private fun current(): List<T> = list.value?.list ?: emptyList()

    private fun publish(state: EndlessList<T>) {
        // list is updated first, so a publishList subscriber that reads list already sees the new
        // state.
        list.onNext(state)
        publishList.onNext(state)
    }
}
