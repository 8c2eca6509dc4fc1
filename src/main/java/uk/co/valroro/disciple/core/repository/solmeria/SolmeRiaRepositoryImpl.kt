package uk.co.valroro.disciple.core.repository.solmeria

import io.reactivex.rxkotlin.subscribeBy as j
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposable as c_2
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
import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.Observable as o_2

class SolmeRiaRepositoryImpl(
        private val solmeRiaService: SolmeRiaService
) : SolmeRiaRepository {

    /**
     * One manager per list so paging state and next-page links stay separate.
     */
    private val friendsListManager: EndlessListManager<Friend> = EndlessListManagerImpl()
    private val followedListManager: EndlessListManager<Friend> = EndlessListManagerImpl()
    private val followingsListManager: EndlessListManager<Friend> = EndlessListManagerImpl()
    /**
     * Shared by all three lists, so an error does not say which list failed.
     */
    private val listError: PublishSubject<BasicError> = PublishSubject.create()

    private fun loadData(
        observable: o_2<Either<BasicError, FriendsDto>>,
        manager: EndlessListManager<Friend>
    ): c_2 {
        // Replaces the manager's contents with the first page and stores the next-page link, which
        // may be null when there are no more pages.
        return observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .flattenEither()
            .j(
                { listError.onNext(BasicError(it)) }
            ) { friendsDto: FriendsDto ->
                manager.set(
                    friendsDto.users.mapNotNull { FriendsConverter.convertFriend(it) },
                    friendsDto.meta?.next
                )
            }
    }

    private fun loadNextPage(
        observable: o_2<Either<BasicError, FriendsDto>>,
        manager: EndlessListManager<Friend>
    ): c_2 {
        return observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { manager.loading() }
            .flattenEither()
            .j(
                { listError.onNext(BasicError(it)) }
            ) { friendsDto: FriendsDto ->
                manager.append(
                    friendsDto.users.mapNotNull { FriendsConverter.convertFriend(it) },
                    friendsDto.meta?.next
                )
            }
    }

    override fun errorData(): b_2<BasicError> {
        return listError
    }

    override fun followedData(): o_2<EndlessList<Friend>> {
        return followedListManager.publishList
    }

    override fun followingsData(): o_2<EndlessList<Friend>> {
        return followingsListManager.publishList
    }

    override fun friendsData(): o_2<EndlessList<Friend>> {
        return friendsListManager.publishList
    }

    override fun loadFollowedUsers(userId: Long): c_2 {
        return loadData(solmeRiaService.getFollowedUsers(userId), followedListManager)
    }

    override fun loadFollowingUsers(userId: Long): c_2 {
        return loadData(solmeRiaService.getFollowingUsers(userId), followingsListManager)
    }

    override fun nextPageFollowedUsers(): c_2 {
        // With no next-page link left, returns an already-disposed handle and makes no request.
        val nextPage = followedListManager.nextPage ?: return Disposables.disposed()
        return loadNextPage(solmeRiaService.nextPage(nextPage), followedListManager)
    }

    override fun nextPageFollowingUsers(): c_2 {
        val nextPage = followingsListManager.nextPage ?: return Disposables.disposed()
        return loadNextPage(solmeRiaService.nextPage(nextPage), followingsListManager)
    }
}
