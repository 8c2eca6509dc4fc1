/*
 * Contract for three paged user lists and one shared error stream. Each load or nextPage call
 * starts a request and returns its Disposable. Results arrive through the matching data stream,
 * not through the return value.
 */
package uk.co.valroro.disciple.core.repository.solmeria

import io.reactivex.disposables.Disposable
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable

interface SolmeRiaRepository {
    fun friendsData(): Observable<EndlessList<Friend>>

    fun errorData(): PublishSubject<BasicError>

    fun followedData(): Observable<EndlessList<Friend>>

    fun followingsData(): Observable<EndlessList<Friend>>

    fun loadFollowedUsers(userId: Long): Disposable

    fun loadFollowingUsers(userId: Long): Disposable

    fun nextPageFollowedUsers(): Disposable

    fun nextPageFollowingUsers(): Disposable
}
