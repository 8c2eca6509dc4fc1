package uk.co.valroro.disciple.core.repository.solmeria

import io.reactivex.disposables.Disposable as c_2
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.Observable as o_2

/**
 * Exposes friends, followed and followings lists as streams, plus a shared error stream for all of
 * them.
 */
interface SolmeRiaRepository {
    fun friendsData(): o_2<EndlessList<Friend>>

    fun errorData(): b_2<BasicError>

    fun followedData(): o_2<EndlessList<Friend>>

    fun followingsData(): o_2<EndlessList<Friend>>

    /**
     * Returned handles let callers dispose the load; next-page calls continue from the last loaded
     * page.
     */
    fun loadFollowedUsers(userId: Long): c_2

    fun loadFollowingUsers(userId: Long): c_2

    fun nextPageFollowedUsers(): c_2

    fun nextPageFollowingUsers(): c_2
}
