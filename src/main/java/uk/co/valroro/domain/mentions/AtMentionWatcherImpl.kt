/*
 * Shows an animated list of user or hashtag suggestions while the user types an @ or # token in an
 * EditText, and writes the chosen item back into the text. Lifecycle events drive it: ON_CREATE
 * builds the adapters and finds the chooser container, ON_RESUME subscribes to token streams, and
 * ON_PAUSE or ON_DESTROY cancels the animation and drops those subscriptions. Tokens pass the
 * suppression flag and the caller's filter, are debounced, then split by handle into user or
 * hashtag searches. Each result fills one adapter behind a shared ConcatAdapter and empties the
 * other. The container and adapters are lateinit, so ON_CREATE must come before hide() or any
 * token work.
 */
package uk.co.valroro.domain.mentions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import app.divider.SnackbarHelper
import io.reactivex.Observable
import io.reactivex.Single
import app.decoration.createDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import mk.AtMentionWatcher
import mk.HashtagsAdapter
import mk.UsersAdapter
import app.theme.ColorRole
import autocomplete.suggestTokens
import autocomplete.AutoCompletionToken as MentionToken
import timber.log.Timber
import app.network.redirect.ConnectivityChecker
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.mentions.MentionsRepository
import uk.co.valroro.view.EditTextSelectable

class AtMentionWatcherImpl(
    private val rootView: View,
    private val editText: EditTextSelectable,
    private val mentionsRepository: MentionsRepository,
    private val appRepository: AppRepository,
    private val network: ConnectivityChecker,
    private val userId: Long
) : AtMentionWatcher, LifecycleEventObserver {

    private lateinit var container: View

    private lateinit var hashtagsAdapter: HashtagsAdapter
    private lateinit var usersAdapter: UsersAdapter

    private val subscriptions = CompositeDisposable()
    private val autoCompleteHelper = SnackbarHelper(editText)

    /**
     * True while selected text is being inserted (for 100 ms) and while a hide event is handled;
     * while set, watchTokens drops token events before they reach the debounce.
     */
    private val suppressTokenDetection = AtomicBoolean(false)

    private var onMentionSelected: ((Long) -> Unit)? = null
    /**
     * Null lets every token through; otherwise only tokens for which it returns true start a
     * search.
     */
    private var tokenFilter: ((MentionToken) -> Boolean)? = null

    /**
     * Holds the last show or hide animation so the next one can cancel it rather than compete over
     * translationY.
     */
    private var visibilityAnimator: ViewPropertyAnimator? = null

    companion object {}

    enum class TokenType {
        HASHTAGS, MENTIONS;
    }

    override fun setTokenFilter(filter: ((MentionToken) -> Boolean)?) {
        this.tokenFilter = filter
    }

    override fun hide() {
        hideContainer()
    }

    override fun setOnMentionSelected(onSelected: (Long) -> Unit) {
        this.onMentionSelected = onSelected
    }

    override val text: String?
        get() {
            val txt = editText.text
            // Null and empty text both yield null, so callers never see an empty string.
            return if (txt.isNullOrEmpty()) null else txt.toString()
        }

    /**
     * ON_PAUSE and ON_DESTROY both call release(). Because release() clears the
     * CompositeDisposable instead of disposing it, the next ON_RESUME can add fresh subscriptions
     * to it.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> setUp()
            Lifecycle.Event.ON_RESUME -> watchTokens()
            Lifecycle.Event.ON_PAUSE -> release()
            Lifecycle.Event.ON_DESTROY -> release()
            else -> Unit
        }
    }

    fun release() {
        visibilityAnimator?.cancel()
        subscriptions.clear()
    }

    /**
     * Offset that pushes the container down, off its shown position; both animations measure from
     * this value.
     */
    private fun getHiddenTranslationY(): Float {
        return container.resources
            .getDimensionPixelOffset(R.dimen.mention_chooser)
            .toFloat()
    }

    /**
     * Any handle other than '@' or '#' throws, which reaches the subscriber's onError and ends
     * that stream.
     */
    private fun resolveTokenTypeOf(token: MentionToken): TokenType {
        return when (token.handle) {
            '@' -> TokenType.MENTIONS
            '#' -> TokenType.HASHTAGS
            else -> throw UnsupportedOperationException("Unsupported handle=${token.handle}")
        }
    }

    private fun hideContainer() {
        // Returns early when already hidden, so the frequent hide() calls from selection changes
        // do not restart the animation.
        if (container.visibility != View.VISIBLE) return
        visibilityAnimator?.cancel()
        val animator = container.animate()
            .translationY(getHiddenTranslationY())
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    container.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Runs after the 300 ms slide-down, taking the container out of layout.
                    container.visibility = View.GONE
                }
            })
        animator.start()
        visibilityAnimator = animator
    }

    private fun setUp() {
        hashtagsAdapter = HashtagsAdapter {
            insertText(it.text)
            hide()
        }
        // Picking a user inserts "@" plus the display name, reports the id to the registered
        // callback, then hides the list.
        usersAdapter = UsersAdapter {
            val userHandle = "@" + it.displayName
            insertText(userHandle)
            onMentionSelected?.invoke(it.id.toLong())
            hide()
        }
        container = rootView.requireViewById(R.id.atmention_chooser)

        val recycler = container.requireViewById<RecyclerView>(R.id.mention_users_recycler)
        val ctx = recycler.context
        recycler.layoutManager = LinearLayoutManager(ctx)
        recycler.addItemDecoration(
            createDivider(ctx, ColorRole.POST_DETAIL.colorInt(ctx))
        )
        recycler.adapter = ConcatAdapter(
            listOf(
                hashtagsAdapter,
                usersAdapter
            )
        )

        // Any cursor or selection move hides the suggestions.
        editText.onSelectionChanged = { hide() }
    }

    // Token events are ignored while the inserted text settles
    private fun insertText(text: String) {
        suppressTokenDetection.set(true)
        editText.replaceText(text)
        // Cleared on the view's message queue 100 ms later. The flag is checked before the 250 ms
        // debounce, so tokens emitted in that window never reach a search.
        editText.postDelayed({
            suppressTokenDetection.set(false)
        }, 100)
    }

    private fun watchTokens() {
        // Results are moved to the main thread because the suppression flag and the views are used
        // there.
        val tokens = editText.suggestTokens('@', '#')
            .observeOn(AndroidSchedulers.mainThread())
        val filteredTokens = tokens
            .filter { !suppressTokenDetection.get() }
            .filter { this.tokenFilter?.invoke(it) ?: true }
            .debounce(250, TimeUnit.MILLISECONDS)

        // Hide handling gets the unfiltered tokens, so a handle change is seen even when
        // suppression or the caller's filter drops it.
        watchHideEvents(tokens)
        watchMentions(filteredTokens)

        // Checked once per resume, so a change to the feature flag applies from the next
        // ON_RESUME.
        if (appRepository.appFeatures().areHashtagsEnabled()) {
            watchHashtags(filteredTokens)
        }
    }

    private fun showContainer() {
        if (container.visibility == View.VISIBLE) return
        container.visibility = View.VISIBLE
        // Starts from the hidden offset and slides up to 0 over 300 ms.
        container.translationY = getHiddenTranslationY()
        visibilityAnimator?.cancel()
        val animator = container.animate()
            .translationY(0f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    container.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    container.visibility = View.VISIBLE
                }
            })
        animator.start()
        visibilityAnimator = animator
    }

    private fun checkNetworkAndRefresh() {
        // Shows the error only when offline and no snackbar is already up, so repeated failed
        // searches do not stack messages.
        if (!network.isConnected() && !autoCompleteHelper.isSnackbarShown()) {
            autoCompleteHelper.showDefaultError()
        }
    }

    private fun watchHashtags(tokens: Observable<MentionToken>) {
        // switchMapSingle drops an in-flight search when a newer query arrives. A failed search is
        // logged, may show the offline error, and becomes an empty list, so the stream keeps
        // running.
        val items = tokens
            .filter { resolveTokenTypeOf(it) == TokenType.HASHTAGS }
            .map { it.constraint.toString() }
            .filter { !it.contains(' ') || !it.contains('\n') }
            .distinctUntilChanged()
            .doOnNext { Timber.d("Querying hashtag by '$it'") }
            .switchMapSingle { query ->
                mentionsRepository.searchHashtags(query)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { Timber.e(it, "Failed to find hash tags") }
                    .doOnError { checkNetworkAndRefresh() }
                    .onErrorResumeNext { _: Throwable -> Single.just(emptyList()) }
            }
        items.subscribeBy(
            onError = {
                Timber.e(it, "watchMention(${TokenType.HASHTAGS})")
            }, onNext = {
                if (it.isEmpty()) {
                    // An empty result, including one from a failed search, hides the list.
                    hide()
                } else {
                    // Empties the user list so that only hashtags appear in the shared recycler.
                    usersAdapter.submitList(emptyList())
                    hashtagsAdapter.submitList(it)
                    showContainer()
                }
            }
        ).addTo(subscriptions)
    }

    private fun watchMentions(tokens: Observable<MentionToken>) {
        // Constraints longer than 26 characters or containing a newline start no search; a
        // 27-character query leaves the previous suggestions as they are. distinctUntilChanged
        // skips a search repeated with the same text.
        val users = tokens
            .filter { resolveTokenTypeOf(it) == TokenType.MENTIONS }
            .map { it.constraint.toString() }
            .filter { it.length <= 26 }
            .filter { !it.contains('\n') }
            .distinctUntilChanged()
            .doOnNext { Timber.d("Querying user by '$it'") }
            .switchMapSingle { query ->
                mentionsRepository.searchUsers(query, userId.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { Timber.e(it, "Failed to find user mentions") }
                    .doOnError { checkNetworkAndRefresh() }
                    .onErrorResumeNext { _: Throwable -> Single.just(emptyList()) }
            }
        users.subscribeBy(
            onError = {
                Timber.e(it, "watchMention(${TokenType.MENTIONS})")
            },
            onNext = {
                if (it.isEmpty()) {
                    hide()
                } else {
                    // Mirror of the hashtag case: users are shown and the hashtag list is emptied.
                    usersAdapter.submitList(it)
                    hashtagsAdapter.submitList(emptyList())
                    showContainer()
                }
            })
            .addTo(subscriptions)
    }

    private fun watchHideEvents(tokens: Observable<MentionToken>) {
        // Emits when the handle differs from the previous token's, for example from '@' to '#'.
        // The first token after resume also emits, which is harmless because hide returns early
        // when nothing is shown.
        val prefixChangeEvents = tokens
            .map { it.handle }
            .distinctUntilChanged()
            .doOnNext { Timber.d("Prefix changed to '$it'. Hiding mentions view.") }
            .map {}
        // Also hides once the whole input becomes empty.
        val inputRemovedEvents = RxTextView.afterTextChangeEvents(editText)
            .filter { it.editable().isNullOrEmpty() }
            .doOnNext { Timber.d("Empty input. Hiding mentions view.") }
            .map {}
        val hideEvents = prefixChangeEvents.mergeWith(inputRemovedEvents)
            .doOnNext { suppressTokenDetection.set(true) }
        hideEvents.subscribeBy(
            onError = {
                Timber.e(it, "watchHideEvents()")
            },
            onNext = {
                hide()
                suppressTokenDetection.set(false)
            })
            .addTo(subscriptions)
    }
}
