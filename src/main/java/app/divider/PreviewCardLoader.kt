/*
 * Shows a link preview card inside a container view. A text watcher sends each word typed before a
 * space to loadLinkPreview, which shows a loader view and starts a repository request. The
 * finished card arrives separately, through the onCardLoaded subscription made by
 * observeCardLoaded, which stores the response and swaps the loader for a preview view, or shows
 * an error. clear resets that shared state and signals on dismissSubject, and dispose ends every
 * subscription. container must be set before loading, observing or clearing.
 */
package app.divider

import android.annotation.SuppressLint
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import app.image.ScaleType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.lang.ref.WeakReference
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.repository.rallavik.CardPreviewResponse
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository

class PreviewCardLoader(
		private val layoutInflater: LayoutInflater,
		private val previewCardRepository: PreviewCardRepository
) {

    /**
     * Holds both the getLinkPreview and onCardLoaded subscriptions so dispose can end them
     * together; once it is disposed, RxJava disposes anything added later straight away, so the
     * loader cannot be reused.
     */
    private val disposables = CompositeDisposable()
    /**
     * A BehaviorSubject replays its latest value, so a subscriber that arrives after a clear still
     * receives true.
     */
    val dismissSubject = BehaviorSubject.create<Boolean>()
    var container: ViewGroup? = null
    /**
     * Set only by observeCardLoaded; createPreviewView dereferences it with !!, so a card must
     * have loaded first.
     */
    var previewResponse: CardPreviewResponse? = null
    /**
     * Holds the value returned by subscribeToChannel, which need not be the raw argument.
     */
    var loadedUrl: String? = null

    @SuppressLint("InflateParams")
    fun createLoaderView(): View =
            layoutInflater.inflate(R.layout.link_preview_loader, null, false)

    fun createPreviewView(largePreview: Boolean): View {
        val viewRes = if (largePreview) R.layout.link_preview_view_large else R.layout.link_preview_view
        val v = layoutInflater.inflate(viewRes, null, false)
        val background = v.findViewById<View>(R.id.background)!!
        val title = v.findViewById<TextView>(R.id.title)!!
        val url = v.findViewById<TextView>(R.id.url)!!
        val closeButton = v.findViewById<ImageView>(R.id.btn_close)!!
        val imageView = v.findViewById<ImageView>(R.id.image_preview)!!
        previewResponse!!.externalLink.let {
            title.text = it?.ogMetadata?.title
            // The Open Graph url is preferred and the canonical url is the fallback; only the host
            // is shown.
            url.text = Uri.parse(it?.ogMetadata?.url ?: it?.canonicalUrl).host
            val image = it?.ogMetadata?.image
            // Only an empty image string hides the image; a null image takes the else branch.
            if (image != null && image.isEmpty()) {
                imageView.visibility = View.GONE
            }
            else {
                imageView.visibility = View.VISIBLE
                ImageLoader.loadUrlWithType(image, imageView, ScaleType.PLAIN)
            }
        }

        // Closing removes the card and emits on dismissSubject.
        closeButton.setOnClickListener { clear() }
        // Clips the card's content to the background's outline.
        background.clipToOutline = true

        return v
    }

    fun getCanonicalUrl(): String? = previewResponse?.externalLink?.canonicalUrl

    fun clear() {
        container!!.removeAllViews()
        previewResponse = null
        loadedUrl = null
        dismissSubject.onNext(true)
    }

    fun loadLinkPreview(url: String) {
        // A null result from subscribeToChannel means nothing happens: no loader is shown, no
        // request is made and loadedUrl keeps its old value.
        previewCardRepository.subscribeToChannel(url)?.also { url ->
            container?.let {
                it.removeAllViews()
                it.addView(createLoaderView())
            }
            // Errors from getOrThrow are reported and successes are only logged; the preview view
            // itself is built in observeCardLoaded.
            previewCardRepository.getLinkPreview(url)
                    .flatMap { Observable.fromCallable { it.getOrThrow() } }
                    .subscribeBy(onError = {
                        captureException(PreviewCardLoader::class, it, "PreviewCardLoader#getLinkPreview")
                    }, onNext = {
                        Timber.d("preview loaded")
                    }).addTo(disposables)
            loadedUrl = url
        }
    }

    fun attachUrlWatcher(editText: EditText) {
        editText.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()){
                    return
                }
                var cursorPos = start + count - 1
                // A deletion at the start gives start 0 and count 0, which yields -1 and is
                // clamped to 0.
                if (cursorPos < 0){
                    cursorPos = 0
                }
                if (s[cursorPos] != ' '){
                    return
                }

                var prevSpace = s.toString().substring(0, cursorPos).lastIndexOf(" ")
                // With no earlier space, the word runs from the start of the text.
                if (prevSpace < 0){
                    prevSpace = 0
                }
                val potentialLink = s.toString().substring(prevSpace, cursorPos)


                val link = potentialLink.trim{ it <= ' ' }

                // No URL check is made here; loadLinkPreview goes on only when subscribeToChannel
                // returns non-null.
                loadLinkPreview(link)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

    fun observeCardLoaded(largePreview: Boolean) {
        // Weak references keep the long-lived subscription from holding the container alive.
        val containerRef = WeakReference(container)
        val snackbarRef = WeakReference(SnackbarHelper(container))
        // Empties the container and shows a snackbar, building a new helper on the container if
        // the weakly held one was collected.
        fun showError() {
            containerRef.get()?.run {
                removeAllViews()
                (snackbarRef.get() ?: SnackbarHelper(this)).showMessage(context.getString(R.string.fetch_preview_error))
            }
        }
        // Work runs on the io scheduler, and results arrive on the main thread so that views may
        // be changed.
        previewCardRepository.onCardLoaded()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    Timber.e(it, "Failed to load preview")
                    showError()
                }, onNext = {
                    val container = containerRef.get()
                    if (it.externalLink == null) {
                        // A response with no external link is treated as a failure.
                        showError()
                        return@subscribeBy
                    }
                    previewResponse = it
                    container?.removeAllViews()
                    container?.addView(createPreviewView(largePreview))
                }).addTo(disposables)
    }

    /**
     * Also unsubscribes the repository from the channel opened in loadLinkPreview.
     */
    fun dispose() {
        disposables.dispose()
        previewCardRepository.unsubscribe()
    }

    companion object

}
