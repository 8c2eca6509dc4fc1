/*
 * Each method hands its argument straight to the matching Retrofit call and pairs that call with
 * its own Right and error mapper objects. Each emitted FriendsDto is wrapped in a Right. If the
 * stream errors, onErrorReturn emits a single Left built from the Throwable and then completes the
 * stream, so subscribers never see onError.
 */
package solmeria.impl

import io.reactivex.Observable
import uk.co.valroro.disciple.backend.service.solmeria.SolmeRiaServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.solmeria.SolmeRiaService
import uk.co.valroro.disciple.core.service.solmeria.dto.FriendsDto

/**
 * Adapts the Retrofit interface to SolmeRiaService, turning every stream into an
 * Either so callers get failures as Left values instead of onError.
 */
class RetrofitSolmeRiaService(
    private val retrofit: SolmeRiaServiceRetrofit
) : SolmeRiaService {

    /**
     * onErrorReturn comes after map, so an exception thrown inside the Right mapper would also end
     * up as a Left.
     */
    override fun getFollowedUsers(clubId: Long): Observable<Either<BasicError, FriendsDto>> {
        return retrofit.getFollowedUsers(clubId)
                .map(FollowedUsersRightMapper)
                .onErrorReturn(FollowedUsersErrorMapper)
    }

    override fun getFollowingUsers(clubId: Long): Observable<Either<BasicError, FriendsDto>> {
        return retrofit.getFollowingUsers(clubId)
                .map(FollowingUsersRightMapper)
                .onErrorReturn(FollowingUsersErrorMapper)
    }

    override fun getFriends(clubId: Long): Observable<Either<BasicError, FriendsDto>> {
        return retrofit.getFriends(clubId)
                .map(FriendsRightMapper)
                .onErrorReturn(FriendsErrorMapper)
    }

    /**
     * The url is forwarded unchanged, and the result has the same Either of FriendsDto shape as
     * the calls that take a club id.
     */
    override fun nextPage(url: String): Observable<Either<BasicError, FriendsDto>> {
        return retrofit.nextPage(url)
                .map(NextPageRightMapper)
                .onErrorReturn(NextPageErrorMapper)
    }
}
