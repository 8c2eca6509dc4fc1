/*
 * Runs a comment composer: it holds the draft state (reply target, edit target, sticker, mention
 * ids, attachments and link) and publishes it to the UI through LiveData fields and Rx subjects.
 * Typed text reaches it through an AtMentionWatcher, and a TextWatcher starts link previews whose
 * card data comes back through observeCardPreview into linkPreviewState. submitComment and
 * updateComment first pass checkCanPost, then send a CreateCommentRequest through
 * CommentsRepositoryV2 on the io scheduler and handle the result on the main thread, either with
 * resetAfterSend or by turning the uploading flag off. Every subscription goes into one
 * CompositeDisposable, so dispose must be called last; the library disposes anything added to it
 * after that at once.
 */
package app.comment

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.confirmation.ConfirmedEmailViewModel
import app.confirmation.ViewEvent
import app.injection2.Attachment
import app.injection2.CommentController
import app.injection2.GifThumbnailBinder
import app.injection2.ImageAttachment
import app.injection2.VideoAttachment
import app.linkpreview.AddLinkData
import app.linkpreview.AddLinkViewModel
import mk.AtMentionWatcher
import autocomplete.AutoCompletionToken as MentionItem
import app.stickers2.StickerSelectListener
import app.stickers3.StickerPacksViewModel
import app.ui.window.toMutableLiveData
import app.comment.CommentContent.AuthoredContent
import app.comment.CommentContent.EmptyContent
import app.comment.CommentContent.MentionContent
import io.reactivex.subjects.PublishSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2
import uk.co.valroro.disciple.core.repository.comments.model.CreateCommentRequest
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFileType
import uk.co.valroro.disciple.core.repository.posts.model.value.hasLazyMedia
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository
import uk.co.valroro.disciple.core.repository.stickers.StickersRepository
import uk.co.valroro.disciple.core.service.upload.UploadProgressListener
import uk.co.valroro.model.AssetType
import uk.co.valroro.widgets.sticker.pack.StickerPackData
import uk.co.valroro.widgets.sticker.single.StickerData

class CommentComposer(
        private val assetType: AssetType,
        private val context: Context,
        stickersRepository: StickersRepository,
        private val commentsRepositoryV2: CommentsRepositoryV2,
        val contentId: Long,
        private val accountRepository: AccountRepository,
        private val previewCardRepository: PreviewCardRepository,
        private val messagePipe: MessagePipe,
        private val discipleEventBus: DiscipleEventBus,
        private val postsV2Cache: PostsV2Cache,
        private val subscriptionVM: ConfirmedEmailViewModel
) : StickerSelectListener {


    /**
     * Optional; the selectComment and onRefreshRequested calls are skipped while it is null.
     */
    var callback: CommentController? = null

    var uiState: CommentContent? = null

    private var lastAuthor: String? = null

    /**
     * Null until setAtMentionWatcher runs, and until then the draft text reads as null, so submit,
     * update and the send state all see no text.
     */
    private var atMentionWatcher: AtMentionWatcher? = null

    /**
     * Reply target. When it is null, submitComment falls back to editingCommentId as replyTo, and
     * updateComment sets isPublished from whether it is set.
     */
    private var parentId: String? = null

    private var editingCommentId: Long? = null

    /**
     * Set by onStickerSelected just before submitComment, which clears it once the request is
     * built, so one selection applies to one send.
     */
    private var stickerId: String? = null

    /**
     * Shared with stickerController, so dispose() also disposes whatever that view model adds
     * here.
     */
    private val disposables = CompositeDisposable()

    // Loads a link preview for the word that a typed space has just finished.
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
        }

        override fun beforeTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, p2: Int, count: Int) {
            if (sequence.isNullOrEmpty()) return
            // start + count - 1 is the index of the last inserted character. With a deletion,
            // count is 0, so this is the character before the change, clamped to 0.
            val idxCandidate = start + count - 1
            val end = if (idxCandidate < 0) 0 else idxCandidate
            val char = sequence!![end]
            if (char == ' ') {
                var word = sequence.toString().substring(0, end)
                var lastIdx = word.lastIndexOf(" ")
                lastIdx = if (lastIdx < 0) 0 else lastIdx
                word = sequence.toString().substring(lastIdx, end)

                loadLinkPreview(word.trim())
            }
        }

    }

    /**
     * Holds the last result of checkCanPost, but only when that method reaches its end.
     */
    val postAllowed = MutableLiveData<Boolean>()

    /**
     * Emits true each time the input should be emptied, from clearReply and resetAfterSend.
     */
    val clearSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Emits the id of an edit that clearReply abandons.
     */
    val pendingIdSubject: PublishSubject<Long> = PublishSubject.create()

    val imagesPickerSubject = PublishSubject.create<MediaDisplayType>()
    val gifPickerSubject = PublishSubject.create<MediaDisplayType>()
    val uiStateLive = MutableLiveData<CommentContent>()
    val contentState = MutableLiveData<LoadMoreState>()

    /**
     * Recomputed only by refreshSendState. A sticker alone never turns it on.
     */
    val sendEnabled: MutableLiveData<Boolean> = false.toMutableLiveData()

    val attachmentsLive = MutableLiveData<List<Attachment>>()

    /**
     * Grows through startReply and through mention selections. Only startEdit clears it, and
     * submitComment passes this same list into the request.
     */
    val mentionIds = ArrayList<Long>()

    val stickerController = StickerPacksViewModel(context, stickersRepository, this, disposables)

    val linkPreviewState = AddLinkViewModel()

    /**
     * Starts collapsed, with no attachments and posting allowed until checkCanPost says otherwise.
     */
    init {
        uiStateLive.value = EmptyContent(false, false)
        contentState.value = LoadMoreState.Collapsed
        attachmentsLive.value = emptyList()
        postAllowed.value = true
    }

    fun getSubscriptionLiveData(): LiveData<ViewEvent> = subscriptionVM.events

    /**
     * Falls back to a disabled, hidden EmptyContent when no state has been set.
     */
    fun getCurrentState() = uiStateLive.value ?: EmptyContent(false, false)

    // True while there is an edit, a link preview, text or an attachment in the composer.
    fun hasPendingInput(): Boolean {
        return editingCommentId != null || linkPreviewState.getPreviewLiveData().value != null ||
                atMentionWatcher?.text != null || !attachmentsLive.value.isNullOrEmpty()
    }

    fun isContentVisible(): Boolean {
        return contentState.value != LoadMoreState.Collapsed
    }

    fun setMentionFilter(mentionFilterPredicate: (MentionItem) -> Boolean) {
        atMentionWatcher?.setTokenFilter(mentionFilterPredicate)
    }

    /**
     * When attachments are already picked and confirmDialog is false, the request goes to
     * gifPickerSubject. Otherwise it goes to imagesPickerSubject, which is the path onMediaPicked
     * takes by passing true.
     */
    fun openGifPicker(confirmDialog: Boolean = false) {
        val isFilesPicked = attachmentsLive.value
        if (isFilesPicked != null && isFilesPicked.isNotEmpty() && !confirmDialog) {
            gifPickerSubject.onNext(MediaDisplayType.GIF)
        } else {
            imagesPickerSubject.onNext(MediaDisplayType.GIF)
        }
    }

    fun openImagePicker(confirmDialog: Boolean = false) {
        val isFilesPicked = attachmentsLive.value
        if (isFilesPicked != null && isFilesPicked.isNotEmpty() && !confirmDialog) {
            gifPickerSubject.onNext(MediaDisplayType.IMAGES)
        } else {
            imagesPickerSubject.onNext(MediaDisplayType.IMAGES)
        }
    }

    fun resetAttachments() {
        attachmentsLive.value = emptyList()
        refreshSendState()
    }

    /**
     * Moves only from Collapsed to Loading. Loading and Expanded stay as they are.
     */
    fun showComposer() {
        if (contentState.value == LoadMoreState.Collapsed) {
            contentState.value = LoadMoreState.Loading
        }
    }

    fun submitComment() {
        if (!checkCanPost()) return
        val text = atMentionWatcher?.text
        val attachmentFileList = attachmentsLive.value ?: emptyList()
        val addLink = linkPreviewState.link
        val hasAttach = attachmentFileList.isNotEmpty()
        val hasLink = addLink != null
        // A sticker on its own is enough to send, even though refreshSendState leaves stickers
        // out.
        val hasTextOrAttach =
                ((text != null && !text.isEmpty()) || hasAttach || hasLink) || stickerId != null
        if (!hasTextOrAttach) {
            return
        }
        // Only the first attachment sets the media type, as its enum constant name in lower case.
        val contentType = if (attachmentFileList.isNotEmpty()) {
            attachmentFileList[0].mediaType.name.lowercase()
        } else {
            null
        }
        val request = CreateCommentRequest(
                content = text,
                mediaType = contentType,
                externalLinkUrl = addLink,
                mentions = mentionIds,
                stickerId = stickerId
        )
        stickerId = null
        // toUploadFiles may also write the GIF provider and id into request, so it has to run
        // before the repository call.
        val picked = if (!attachmentFileList.isEmpty()) {
            toUploadFiles(attachmentFileList, request)
        } else {
            emptyList<UploadMediaFile>()
        }
        // When editing with no reply target, the edited comment's id is sent as replyTo.
        val parentId = this.parentId ?: editingCommentId?.toString()
        // The upload progress event starting at 0 is posted only when media is attached; later
        // values come from the listener below.
        if (picked.isNotEmpty()) {
            discipleEventBus.postEvent(InAppEvent.CommentUploadProgress(true, 0))
        }
        setUploading(true)
        val single = commentsRepositoryV2
                .addComment(
                        postId = assetType.name,
                        articleId = contentId.toString(),
                        replyTo = parentId,
                        createCommentRequest = request,
                        mediaList = picked,
                        listener = object : UploadProgressListener {
                            override fun onProgressChange(progress: Int) {
                                discipleEventBus.postEvent(InAppEvent.CommentUploadProgress(true, progress))
                            }
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
        // On success, attachments are cleared and the composer is reset. On error, the uploading
        // flag is turned off and the error is reported, so the text and attachments stay.
        single.subscribeBy(
                onError = {
                    setUploading(false)
                    messagePipe.onError(BasicError(it))
                },
                onSuccess = {
                    discipleEventBus.postEvent(InAppEvent.NewComment(contentId.toString(),
                            it, picked.hasLazyMedia()))
                    attachmentsLive.value = emptyList()
                    resetAfterSend()
                }).addTo(disposables)
    }

    /**
     * Needs a non-empty list, because it indexes element 0, and it converts only that first
     * element. A GIF becomes a GIF upload and also marks the request with provider "giphy" and its
     * id. Other attachment types give an empty list.
     */
    fun toUploadFiles(attachments: List<Attachment>, request: CreateCommentRequest): List<UploadMediaFile> {
        val result: MutableList<UploadMediaFile> = ArrayList()
        val attachment = attachments[0]
        if (attachment is GifThumbnailBinder) {
            request.gif_provider = "giphy"
            request.gif_ids = listOf(attachment.gifResult.id)
            result.add(UploadMediaFile.createGif(attachment.gifResult.id))
        } else if (attachment is ImageAttachment) {
            result.add(UploadMediaFile.create(UploadMediaFileType.IMAGE, attachment.fileName, attachment.fileUri, context))
        } else if (attachment is VideoAttachment) {
            result.add(UploadMediaFile.create(UploadMediaFileType.VIDEO, attachment.fileName, attachment.fileUri, context))
        }
        return result
    }

    /**
     * Must be called for previews to appear; loadLinkPreview only starts the lookup and logs its
     * outcome, while card data lands here.
     */
    fun observeCardPreview() {
        disposables.add(previewCardRepository.onCardLoaded()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it?.externalLink == null) return@subscribe
                    val externalLink = it.externalLink!!
                    // Prefers the Open Graph url, then the canonical one. An empty url parses with
                    // a null host, so the provider is null.
                    val url = externalLink.ogMetadata?.url ?: externalLink.canonicalUrl ?: ""
                    val title = externalLink.ogMetadata?.title
                    val provider = Uri.parse(url).host
                    val image = externalLink.ogMetadata?.image
                    linkPreviewState.setPreview(AddLinkData(title, provider, image))
                    linkPreviewState.setLink(url)
                }, {
                    captureException(CommentComposer::class, it, "previewCardRepository.onCardLoaded()")
                }))
    }

    /**
     * Also unsubscribes the preview repository, and after this no subscription in this class can
     * stay active.
     */
    fun dispose() {
        disposables.dispose()
        previewCardRepository.unsubscribe()
    }

    /**
     * Adds userId to the mention ids. A non-null commentId records an edit target and shows the
     * author; otherwise the state returns to empty with its enabled and visible flags kept.
     */
    fun startReply(parentId: String?, commentId: Long?, userId: Long, author: String) {
        this.parentId = parentId
        this.editingCommentId = commentId
        this.lastAuthor = author
        mentionIds.add(userId)
        val state = getCurrentState()
        if (commentId == null) {
            uiStateLive.value = EmptyContent(enabled = state.isEnabled, visible = state.isVisible)
        } else {
            uiStateLive.value = AuthoredContent(enabled = state.isEnabled, visible = state.isVisible, author = author)
        }

    }

    /**
     * A non-null result from subscribeToChannel becomes the pending link at once, before any
     * preview arrives. A null result leaves the link state unchanged.
     */
    private fun loadLinkPreview(link: String) {
        val subscribed = previewCardRepository.subscribeToChannel(link)
        if (subscribed != null) {
            val linkPreview = previewCardRepository.getLinkPreview(subscribed)
            disposables.add(linkPreview.subscribe(
                    { previewData ->
                        if (previewData.isLeft()) {
                            Timber.w("preview loading error")
                        } else {
                            Timber.d("preview loaded")
                        }
                    },
                    { messagePipe.onError(BasicError(it)) }
            ))
            linkPreviewState.setLink(subscribed)
        }
    }

    /**
     * Sends at once, together with any text, link or attachments already in the draft.
     */
    override fun onStickerSelected(stickerPack: StickerPackData, sticker: StickerData) {
        stickerId = sticker.id
        submitComment()
    }

    /**
     * Returns true when it consumed the back press by collapsing the content area.
     */
    fun handleBackPressed(): Boolean {
        return if (isContentVisible()) {
            resetContentState()
            true
        } else {
            false
        }
    }

    /**
     * Collapsed opens the composer, Loading collapses it again, and Expanded ignores the call.
     */
    fun onContentBack() {
        when (contentState.value ?: LoadMoreState.Collapsed) {
            LoadMoreState.Collapsed -> showComposer()
            LoadMoreState.Expanded -> return
            LoadMoreState.Loading -> contentState.value = LoadMoreState.Collapsed
        }
    }

    /**
     * postValue applies the null preview later on the main thread, while the link is cleared at
     * once. Mention ids and attachments are kept.
     */
    fun clearReply() {
        editingCommentId?.let {
            pendingIdSubject.onNext(it)
            callback?.selectComment(it.toString(), false)
        }
        linkPreviewState.getPreviewLiveData().postValue(null)
        linkPreviewState.setLink(null)
        clearSubject.onNext(true)
        parentId = null
        editingCommentId = null
        val prevState = getCurrentState()
        uiStateLive.value = EmptyContent(enabled = prevState.isEnabled, visible = prevState.isVisible)
    }

    /**
     * Leaves the reply target, mentions and attachments in place and only drops the edit target.
     */
    fun clearEditing() {
        editingCommentId = null
        val contentState = getCurrentState()
        uiStateLive.value = EmptyContent(contentState.isEnabled, contentState.isVisible)
    }

    /**
     * Does nothing without text or without an edit target. On success it selects the returned
     * comment and resets the composer; on error it only logs and turns uploading off.
     */
    fun updateComment() {
        if (!checkCanPost()) return

        val commentText = atMentionWatcher?.text
        if (commentText == null || commentText.isEmpty()) return
        editingCommentId?.let { editingId ->
            setUploading(true)
            commentsRepositoryV2.editComment(
                    commentId = editingId.toString(),
                    editCommentRequest = CreateCommentRequest(content = commentText, mentions = mentionIds),
                    isPublished = parentId != null
            )
                    .delay(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onSuccess = {
                        callback?.selectComment(it.comment.id, false)
                        resetAfterSend()
                    }, onError = {
                        Timber.e(it, "update")
                        setUploading(false)
                    })
                    .addTo(disposables)
        }
    }

    fun setAttachments(attachments: List<Attachment>) {
        attachmentsLive.value = attachments
        refreshSendState()
    }

    /**
     * Enabled by any of text, a link or attachments. For example, an empty text with one picked
     * image still enables sending.
     */
    fun refreshSendState() {
        val isFilesPicked = attachmentsLive.value ?: emptyList<Attachment>()
        val addLink = linkPreviewState.link
        val hasAttach = isFilesPicked.isNotEmpty()
        val hasLink = addLink != null
        val commentText = atMentionWatcher?.text
        val hasText = !commentText.isNullOrEmpty()
        sendEnabled.value = hasText || hasLink || hasAttach
    }

    // Only a confirmed, subscribed user may comment on subscriber-only posts.
    fun checkCanPost(): Boolean {
        val check = subscriptionVM.isEmailConfirmed()
        val canPost = if (check) {
            if (assetType == AssetType.posts) {
                val post = postsV2Cache.get(contentId.toString())
                if (post != null) {
                    if (post.subscriberOnly) {
                        subscriptionVM.postEvent(ViewEvent.SubscriptionDialog(post.requiredPlans, navigate = {
                            callback?.onRefreshRequested()
                        }))
                        false
                    } else {
                        true
                    }
                } else {
                    // This early return and the one for other asset types skip the postAllowed
                    // update below.
                    return false
                }

            } else {
                return true
            }
        } else {
            // An unconfirmed email blocks every asset type and emits the empty event.
            subscriptionVM.postEmptyEvent()
            false
        }
        postAllowed.value = canPost
        return canPost
    }

    /**
     * The selection hook is attached before the watcher is stored, so each mention picked
     * afterwards adds its id to mentionIds.
     */
    fun setAtMentionWatcher(atMentionWatcher: AtMentionWatcher) {
        atMentionWatcher.setOnMentionSelected {
            mentionIds.add(it)
        }
        this.atMentionWatcher = atMentionWatcher
    }

    /**
     * Collapses and hides the composer, clears the edit and reply targets, preview and
     * attachments, and ends the progress event. The link value and mention ids are not reset here.
     */
    fun resetAfterSend() {
        val state = getCurrentState()
        contentState.value = LoadMoreState.Collapsed
        editingCommentId = null
        parentId = null
        uiStateLive.value = EmptyContent(enabled = state.isEnabled, visible = false)
        clearSubject.onNext(true)
        discipleEventBus.postEvent(InAppEvent.CommentUploadProgress(false, 0))
        linkPreviewState.setPreview(null)
        attachmentsLive.value = emptyList()
        refreshSendState()
    }

    fun resetContentState() {
        contentState.value = LoadMoreState.Collapsed
    }

    /**
     * The uploading flag goes into the second constructor slot of each state, which startReply
     * fills as visible. Turning it off also posts a finished progress event.
     */
    private fun setUploading(uploading: Boolean) {
        val currentState = getCurrentState()
        val newState = when (currentState) {
            is EmptyContent -> EmptyContent(currentState.isEnabled, uploading)
            is MentionContent -> MentionContent(currentState.isEnabled, uploading, currentState.text, currentState.mentions)
            is AuthoredContent -> AuthoredContent(currentState.isEnabled, uploading, currentState.author)
        }
        uiStateLive.value = newState
        if (!uploading)
            discipleEventBus.postEvent(InAppEvent.CommentUploadProgress(false, 0))
    }

    /**
     * commentId must be numeric, because toLong throws otherwise. The given mentions replace the
     * current ids and are shown with the text.
     */
    fun startEdit(parentId: String?, commentId: String, text: CharSequence?, mentions: List<Long>) {
        this.parentId = parentId
        editingCommentId = commentId.toLong()
        val currentState = getCurrentState()
        mentionIds.clear()
        mentionIds.addAll(mentions)
        uiStateLive.value = MentionContent(currentState.isEnabled, currentState.isVisible, text, mentions)
    }

    /**
     * Passes true so that both picker kinds go to imagesPickerSubject. Any other display type is
     * ignored.
     */
    fun onMediaPicked(mediaPicker: MediaDisplayType) {
        when (mediaPicker) {
            MediaDisplayType.GIF -> {
                openGifPicker(true)
            }
            MediaDisplayType.IMAGES -> {
                openImagePicker(true)
            }
            else -> Unit
        }
    }

    /**
     * A null or blank reply target gives the comment label, and anything else gives the reply
     * label.
     */
    fun getInfoLabel(): CharSequence {
        return if (parentId.isNullOrBlank()) {
            context.resources.getString(R.string.layout_info_label_comment)
        } else {
            context.resources.getString(R.string.layout_info_label_reply)
        }
    }


    companion object {
    }

}
