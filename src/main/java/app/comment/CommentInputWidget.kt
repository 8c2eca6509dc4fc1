/*
 * Wires the comment bar's views to a CommentComposer in two stages. observe binds text watchers,
 * button clicks and LiveData observers for the owner's lifetime. attachToFragment adds Rx
 * subscriptions for the pickers and for clearing. observe must come first, because
 * attachToFragment returns early when no composer is set. detachFromFragment clears only the Rx
 * subscriptions. unsubscribe also removes the text watchers and forgets the composer, so calling
 * observe twice without unsubscribe in between registers the watchers twice.
 */
package app.comment

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.injection2.GifThumbnailBinder
import app.injection2.HostFragment
import app.injection2.ImageAttachment
import app.stickers3.StickerPageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import paywall.PaywallNavigation
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.post.CommentsFragmentV2
import uk.co.valroro.widgets.link.AddLinkWidget

/**
 * The comment bar's input, the view `add_comment_input_widget` of fragment_add_comment_v2: its text
 * goes to the [CommentComposer] it observes, its send button submits a new comment or the edit in
 * progress, and its media buttons open the picker the composer asks for.
 */
class CommentInputWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Null before observe and after unsubscribe. In that state submitComment and attachToFragment
     * do nothing, and the query methods answer false.
     */
    private var composer: CommentComposer? = null
    private val subscriptions = CompositeDisposable()

    /**
     * Looked up on every access. requireViewById throws IllegalArgumentException if the inflated
     * layout lacks the id.
     */
    private val text: EditText get() = requireViewById(R.id.add_comment_comment_text)
    private val send: View get() = requireViewById(R.id.add_comment_send_button)
    private val info: TextView get() = requireViewById(R.id.add_comment_info_label)
    private val mediaThumb: ViewGroup get() = requireViewById(R.id.add_comment_media_thumb)
    private val stickers: StickerPageView get() = requireViewById(R.id.add_comment_sticker_picker)

    private val sendStateWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            composer?.refreshSendState()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /** Binds the input to the composer's state for as long as [owner] lives. */
    fun observe(owner: LifecycleOwner, composer: CommentComposer) {
        this.composer = composer
        text.addTextChangedListener(composer.textWatcher)
        // Added after the composer's watcher, so refreshSendState runs after the composer has
        // already seen each change.
        text.addTextChangedListener(sendStateWatcher)
        send.setOnClickListener { submitComment() }
        requireViewById<View>(R.id.add_comment_image_button).setOnClickListener { composer.openImagePicker() }
        requireViewById<View>(R.id.add_comment_gif_button).setOnClickListener { composer.openGifPicker() }
        requireViewById<AddLinkWidget>(R.id.add_comment_link_preview).bind(owner, composer.linkPreviewState)
        composer.observeCardPreview()
        // The sticker picker opens and closes under its button; its packs load when it first opens.
        stickers.bind(owner, composer.stickerController)
        requireViewById<View>(R.id.add_comment_sticker_button).setOnClickListener {
            // Packs load only when the picker is about to open and nothing has loaded yet, so
            // toggling it again does not reload them. The visibility check therefore has to run
            // before the toggle below.
            if (stickers.visibility != View.VISIBLE && composer.stickerController.getPageData().value == null) composer.stickerController.loadPacks()
            stickers.visibility = if (stickers.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // A null value counts as disabled.
        composer.sendEnabled.observe(owner) { send.isEnabled = it == true }
        composer.attachmentsLive.observe(owner) { attachments ->
            mediaThumb.visibility = if (attachments.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Only the first attachment gets a thumbnail. A null or empty list hides the thumbnail
            // area instead.
            attachments?.firstOrNull()?.bindThumb(mediaThumb)
        }
        composer.uiStateLive.observe(owner) { state ->
            when (state) {
                is CommentContent.MentionContent -> {
                    // setText fires both text watchers; the cursor is then moved to the end of the
                    // new text.
                    text.setText(state.text)
                    text.setSelection(text.length())
                }
                is CommentContent.AuthoredContent -> info.text = state.author
                else -> Unit
            }
            // Every state except EmptyContent shows the label. AuthoredContent keeps the author
            // set above, and every other state takes the composer's info label.
            info.visibility = if (state is CommentContent.EmptyContent) View.GONE else View.VISIBLE
            if (state !is CommentContent.AuthoredContent) info.text = composer.getInfoLabel()
        }
    }

    /** Opens the pickers the composer asks for from [fragment], while it is resumed. */
    fun attachToFragment(fragment: HostFragment, paywallNavigation: PaywallNavigation) {
        // Nothing is subscribed until observe has set a composer.
        val composer = composer ?: return
        // GIFs and stickers are offered as the configuration enables them.
        (fragment.parentFragment as? CommentsFragmentV2)?.appRepository?.let { app ->
            requireViewById<View>(R.id.add_comment_gif_button).visibility = if (app.isGifUploadEnabled()) View.VISIBLE else View.GONE
            requireViewById<View>(R.id.add_comment_sticker_button).visibility = if (app.isStickerPacksEnabled()) View.VISIBLE else View.GONE
        }
        // Each emitted type opens one picker, and the picked item replaces the attachments with a
        // one-item list. Types other than IMAGES and GIF are ignored.
        composer.imagesPickerSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { type ->
            when (type) {
                MediaDisplayType.IMAGES -> fragment.pickImage.pickSingle { file ->
                    composer.setAttachments(listOf(ImageAttachment(file.uri, file.name ?: file.uri.toString())))
                }
                MediaDisplayType.GIF -> fragment.giphyNavigation.setResultListener { gif ->
                    gif?.let { composer.setAttachments(listOf(GifThumbnailBinder(it))) }
                }
                else -> Unit
            }
        }.addTo(subscriptions)
        // Clearing empties the text, which fires the watchers, and hides the sticker picker.
        composer.clearSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribe { text.setText(""); stickers.visibility = View.GONE }
            .addTo(subscriptions)
        // Picking again while media is attached replaces it.
        composer.gifPickerSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribe { composer.onMediaPicked(it) }
            .addTo(subscriptions)
    }

    fun detachFromFragment() {
        // Watchers and LiveData observers stay in place. Because the composite is cleared rather
        // than disposed, a later attachToFragment can subscribe again.
        subscriptions.clear()
    }

    /** Sends the edit in progress, or else a new comment or reply. */
    fun submitComment() {
        val composer = composer ?: return
        // A MentionContent state is what marks an edit in progress, so it is routed to
        // updateComment.
        if (composer.getCurrentState() is CommentContent.MentionContent) composer.updateComment() else composer.submitComment()
    }

    /**
     * True only while the composer holds a non-empty attachment list; false when there is no
     * composer.
     */
    fun hasUploadedMedia(): Boolean = !composer?.attachmentsLive?.value.isNullOrEmpty()

    /**
     * With no composer the comparison with true fails, so the answer is false.
     */
    fun canSubmit(): Boolean = composer?.hasPendingInput() == true

    fun unsubscribe() {
        subscriptions.clear()
        // The LiveData observers registered in observe are not removed here; they stay until their
        // owner is destroyed.
        composer?.let { text.removeTextChangedListener(it.textWatcher) }
        text.removeTextChangedListener(sendStateWatcher)
        composer = null
    }
}
