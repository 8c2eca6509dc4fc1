/*
 * Tracks whether any plan on the paywall has been purchased. Each updateState call pushes a signal
 * into checkPaywall. The pipeline then skips the check when no user is logged in, or fetches the
 * paywall otherwise. Results are delivered on the main thread into a BehaviorSubject, which
 * subscriptionState shares and isSubscribed reads.
 */
package uk.co.valroro.disciple.core.repository.subscription

import app.billing.PurchaseSupplier
import app.billing.recoverSingle

import io.reactivex.rxkotlin.addTo
import rxextensions.subscribeForever

import io.reactivex.Maybe

import io.reactivex.schedulers.Schedulers


import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

import uk.co.valroro.disciple.core.repository.account.AccountRepository
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.BehaviorSubject

class SubscriptionRepository(
  private val accountRepository: AccountRepository,
  private val getPaywall: PurchaseSupplier) {

  private val checkPaywall = PublishSubject.create<Unit>()

  private val _subscriptionState = BehaviorSubject.create<Boolean>()
  private val compositeDisposable = CompositeDisposable()

  init {
    observePaywallUpdates()
    // This must run after observePaywallUpdates, because a PublishSubject drops any signal sent
    // while it has no subscriber.
    updateState()
  }

  val subscriptionState = _subscriptionState.share()

  private fun observePaywallUpdates() {
    checkPaywall
        .subscribeOn(Schedulers.io())
        .switchMapMaybe {
          // An empty Maybe emits nothing, so the last known state is kept.
          if (accountRepository.latestUserInstance() == null) {
            Timber.d("The user is not logged in, thus skipping paywall refresh")
            Maybe.empty()
          }
          else {
            Timber.d("Starting paywall refresh")
            refreshPaywallInfo()
          }
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeForever(
            accept = { state -> _subscriptionState.onNext(state) }
        )
        .addTo(compositeDisposable)
  }

  // Emits whether any of the paywall's plans has been purchased
  private fun refreshPaywallInfo(): Maybe<Boolean> = getPaywall
      .recoverSingle()
      .doOnError { e -> Timber.e(e, "Failed to acquire fresh paywall") }
      .toMaybe()
      .onErrorComplete()
      .map { paywall ->
        paywall.plans.any { it.isPurchased }
      }

  /**
   * Before the first result arrives, this returns false. It stays false while checks are skipped
   * or fail.
   */
  fun isSubscribed() = _subscriptionState.value ?: false

  fun updateState() {
    checkPaywall.onNext(Unit)
  }
}
