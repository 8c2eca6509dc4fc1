/*
 * Declares three user-relationship lookups keyed by a user id, plus nextPage, which follows a URL
 * instead. Every call emits either a BasicError or a FriendsDto, so later pages come back in the
 * same shape.
 */
package uk.co.valroro.disciple.core.service.solmeria


import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.solmeria.dto.FriendsDto
import io.reactivex.Observable

interface SolmeRiaService {

    fun getFollowedUsers(userId: Long): Observable<Either<BasicError, FriendsDto>>

    fun getFollowingUsers(userId: Long): Observable<Either<BasicError, FriendsDto>>

    fun getFriends(userId: Long): Observable<Either<BasicError, FriendsDto>>

    /**
     * Takes a full URL rather than an id.
     */
    fun nextPage(nextPageUrl: String): Observable<Either<BasicError, FriendsDto>>
}
