/*
 * Fetches followed and following users from SolmeRiaService and keeps each list in its own
 * EndlessListManager; callers observe that manager's publishList. A first load replaces the
 * manager's contents with set. A next-page call reads the manager's stored nextPage, marks the
 * manager as loading, and appends the new users. Errors that reach subscribeBy's error handler are
 * wrapped in BasicError and pushed to one shared subject that all lists report to.
 */
package uk.co.valroro.disciple.core.repository.solmeria

import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.flattenEither
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.solmeria.converters.FriendsConverter
import uk.co.valroro.disciple.core.service.solmeria.SolmeRiaService
import uk.co.valroro.disciple.core.service.solmeria.dto.FriendsDto
import io.reactivex.Observable

class SolmeRiaRepositoryImpl(
        private val solmeRiaService: SolmeRiaService
) : SolmeRiaRepository {

    private val friendsListManager: EndlessListManager<Friend> = EndlessListManagerImpl()
    private val followedListManager: EndlessListManager<Friend> = EndlessListManagerImpl()
    private val followingsListManager: EndlessListManager<Friend> = EndlessListManagerImpl()
    /**
     * A PublishSubject replays nothing, so any error emitted before a subscriber attaches is lost.
     */
    private val listError: PublishSubject<BasicError> = PublishSubject.create()

    /**
     * The request runs on the io scheduler and its results are handled on the main thread. Users
     * that FriendsConverter maps to null are dropped. meta.next, which may be null, is stored as
     * the manager's next-page value.
     */
    private fun loadData(
        observable: Observable<Either<BasicError, FriendsDto>>,
        manager: EndlessListManager<Friend>
    ): Disposable {
        return observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .flattenEither()
            .subscribeBy(
                { listError.onNext(BasicError(it)) }
            ) { friendsDto: FriendsDto ->
                manager.set(
                    friendsDto.users.mapNotNull { FriendsConverter.convertFriend(it) },
                    friendsDto.meta?.next
                )
            }
    }

    /**
     * Works like loadData, with two differences: it calls manager.loading() when subscribed, and
     * it appends instead of replacing, so earlier pages stay in the list.
     */
    private fun loadNextPage(
        observable: Observable<Either<BasicError, FriendsDto>>,
        manager: EndlessListManager<Friend>
    ): Disposable {
        return observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { manager.loading() }
            .flattenEither()
            .subscribeBy(
                { listError.onNext(BasicError(it)) }
            ) { friendsDto: FriendsDto ->
                manager.append(
                    friendsDto.users.mapNotNull { FriendsConverter.convertFriend(it) },
                    friendsDto.meta?.next
                )
            }
    }

    override fun errorData(): PublishSubject<BasicError> {
        return listError
    }

    /**
     * Each data stream is returned straight from its manager's publishList, so every subscriber
     * sees the same list updates.
     */
    override fun followedData(): Observable<EndlessList<Friend>> {
        return followedListManager.publishList
    }

    override fun followingsData(): Observable<EndlessList<Friend>> {
        return followingsListManager.publishList
    }

    override fun friendsData(): Observable<EndlessList<Friend>> {
        return friendsListManager.publishList
    }

    override fun loadFollowedUsers(userId: Long): Disposable {
        return loadData(solmeRiaService.getFollowedUsers(userId), followedListManager)
    }

    override fun loadFollowingUsers(userId: Long): Disposable {
        return loadData(solmeRiaService.getFollowingUsers(userId), followingsListManager)
    }

    override fun nextPageFollowedUsers(): Disposable {
        // When no next page is stored, no request is made and an already disposed Disposable is
        // returned. Callers therefore get a Disposable on both paths.
        val nextPage = followedListManager.nextPage ?: return Disposables.disposed()
        return loadNextPage(solmeRiaService.nextPage(nextPage), followedListManager)
    }

    override fun nextPageFollowingUsers(): Disposable {
        val nextPage = followingsListManager.nextPage ?: return Disposables.disposed()
        return loadNextPage(solmeRiaService.nextPage(nextPage), followingsListManager)
    }
}
