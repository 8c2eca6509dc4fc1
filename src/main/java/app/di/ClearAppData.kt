/*
 * Wipes the signed-in state as a Completable that callers run like a function. invoke defers
 * clearData until subscription, and clearData runs each cleanup step in turn on the io thread. The
 * token store is cleared last in that sequence.
 */
package app.di

import auth.TokenStorage
import gcm.GcmManager
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.service.datastore.LocalDataStorage
import uk.co.valroro.domain.livechat.data.LiveStreamRepository

class ClearAppData(
        val localDataStorage: LocalDataStorage,
        val gcmManager: GcmManager,
        val accountRepository: AccountRepository,
        val groupsRepository: GroupsRepository,
        val liveStreamRepository: LiveStreamRepository,
        val accountNotificationsRepository: AccountNotificationsRepository,
        val loginDataVault : TokenStorage) : () -> Completable {

    override fun invoke(): Completable {
        // Runs on the io scheduler, and onErrorComplete means a failing step never fails the
        // caller; any step after the failing one is skipped, but the token is still cleared.
        return Completable.fromCallable { clearData() }
                .doOnError { loginDataVault.clear() }
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
    }

    /**
     * Steps run in the written order, so a repository that throws stops the local storage wipe,
     * device unregistering and Sentry reset from running.
     */
    private fun clearData() {
        accountRepository.clear()
        groupsRepository.clearGroups()
        liveStreamRepository.notifyStreamFinish()
        accountNotificationsRepository.unregisterFromUpdates()

        localDataStorage.deleteAll()

        gcmManager.unregister()

        // Removes the user from the Sentry scope so that events captured after logout carry no
        // account.
        Sentry.configureScope { it.user = null }
        loginDataVault.clear()
    }
}
