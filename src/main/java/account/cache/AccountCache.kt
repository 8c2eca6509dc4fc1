/*
 * Keeps one Account as JSON under a single key in private SharedPreferences. Save and clear calls
 * are pushed as events onto a subject and applied one after another on the io scheduler. Reads map
 * the stored JSON back through AccountMapping and the mapper. Because writes are asynchronous, a
 * read made right after save may still return the old value or none.
 */
package account.cache

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import account.AccountStore
import com.google.gson.GsonBuilder
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class AccountCache(
    private val app: Application,
    private val gson: Gson,
    private val accountMapper: AccountMapper
) : AccountStore {
    /**
     * PublishSubject keeps no replay, so only events sent after the subscription in init are seen.
     */
    private val events = PublishSubject.create<CacheEvent>()

    private val disposables = CompositeDisposable()

    /**
     * Must come after the two property initializers, since Kotlin runs them in order and
     * subscribeEvents uses both.
     */
    init {
        subscribeEvents()
    }

    /**
     * Falls back to a Gson with default settings.
     */
    constructor(app: Application, accountMapper: AccountMapper) : this(app, GsonBuilder().create(), accountMapper)

    override fun clear() {
        events.onNext(CacheEvent.ClearEvent)
    }

    private fun preferences(): SharedPreferences {
        // The file name is the fully qualified name of the Account class.
        return app.getSharedPreferences(Account::class.java.name, Context.MODE_PRIVATE)
    }

    // Preference writes are queued through the event stream and run off the caller's thread
    private fun subscribeEvents() {
        disposables.add(
            events
                .observeOn(Schedulers.io())
                .concatMapCompletable {
                    // concatMapCompletable waits for each write to finish before starting the
                    // next, so clear then save leaves the saved account. If an action throws, the
                    // error is logged and this subscription ends, so later events are not written.
                    when (it) {
                        // Both events are run on the scheduler set above, so clear() and save()
                        // return before anything is written.
                        CacheEvent.ClearEvent -> Completable.fromAction { clearPreferences() }
                        is CacheEvent.Save -> Completable.fromAction { storeAccount(it.account) }
                    }
                }
                .subscribe(
                    { },
                    { Timber.e(it, "Failed to create preference") }
                )
        )
    }

    private fun loadAccount(): Account? {
        val preferences = preferences()
        val json = preferences.getString(USER_DATA_KEY, null)
        // A missing or blank value means no stored account.
        if (json.isNullOrBlank()) return null
        return try {
            val accountMapping = gson.fromJson(json, AccountMapping::class.java)
            accountMapper.toAccount(accountMapping)
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Failed to load account from shared preferences")
            null
        }
    }

    private fun clearPreferences() {
        preferences().edit().remove(USER_DATA_KEY).apply()
    }

    private fun storeAccount(account: Account) {
        val accountMapping = accountMapper.toAccountMapping(account)
        val json = gson.toJson(accountMapping)
        preferences().edit()
            .putString(USER_DATA_KEY, json)
            .apply()
    }

    /**
     * When loadAccount returns null, the Maybe completes without a value.
     */
    override fun read(): Maybe<Account> = Maybe.fromCallable { loadAccount() }

    override fun save(account: Account) = events.onNext(CacheEvent.Save(account))

    companion object {
        private const val USER_DATA_KEY = "UserData"
    }

    private sealed class CacheEvent {
        object ClearEvent : CacheEvent()
        data class Save(val account: Account) : CacheEvent()
    }
}
