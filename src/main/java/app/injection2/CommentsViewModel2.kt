/*
 * Keeps a CommentComposer across the comment input's lifecycle and routes the fragment's posting,
 * reply, reset and mention calls to it. The composer is built lazily on the first read of
 * presenter, from the assetType and itemId fields. Both fields must therefore be set before
 * anything touches presenter or commentDraft. The view model also serves as a message pipe through
 * getMessage and holds a CompositeDisposable for request subscriptions.
 */
package app.injection2

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.comment.CommentComposer
import app.confirmation.ConfirmedEmailViewModel
import mk.AtMentionWatcher
import io.reactivex.disposables.CompositeDisposable
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository
import uk.co.valroro.disciple.core.repository.stickers.StickersRepository
import uk.co.valroro.model.AssetType

class CommentsViewModel2(
    context: Application,
    stickersRepository: StickersRepository,
    commentsRepositoryV2: CommentsRepositoryV2,
    accountRepository: AccountRepository,
    previewCardRepository: PreviewCardRepository,
    discipleEventBus: DiscipleEventBus,
    postsV2Cache: PostsV2Cache,
    subscriptionVM: ConfirmedEmailViewModel
) : ViewModel(), MessagePipe, RequestTrash {

    /**
     * Must be assigned before presenter is first read; reading it earlier throws.
     */
    lateinit var assetType:AssetType
    override val trash: CompositeDisposable = CompositeDisposable()

    private val message: MutableLiveData<MessagePipe.Message> = MutableLiveData()

    override fun getMessage() = message

    /**
     * Captured once when the composer is built. If it is never set, the default 0 is passed
     * through, and later changes do not reach an existing composer.
     */
    var itemId:Long = 0L

    /**
     * Built on the first access of presenter; the default synchronized Lazy means concurrent first
     * reads still create a single composer.
     */
    private val presenterLazy:Lazy<CommentComposer> = lazy {
        CommentComposer(
            assetType,
            context,
            stickersRepository,
            commentsRepositoryV2,
            itemId,
            accountRepository,
            previewCardRepository,
            this,
            discipleEventBus,
            postsV2Cache,
            subscriptionVM
        )
    }

    val presenter:CommentComposer
        get()  = presenterLazy.value


    /**
     * Setting this also reads presenter, so the assignment builds the composer if it does not
     * exist yet.
     */
    var commentDraft: CommentsViewModel? = null
        set(value) {
            field = value
            presenter.callback = value
        }

    fun postComment(text:String?,commentId:String,sequence: CharSequence?,mentions:List<Long>) = presenter.startEdit(text, commentId, sequence,mentions)

    /**
     * Returns the composer's pending-id subject itself; HostFragment subscribes to it in onStart.
     */
    fun getCountStream() = presenter.pendingIdSubject

    fun setAtMentionWatcher(atMentionWatcher: AtMentionWatcher){
        presenter.setAtMentionWatcher(atMentionWatcher)
    }

    /**
     * Called from HostFragment.onResume, before the input widget reattaches.
     */
    fun reset(){
        presenter.refreshSendState()
    }

    fun uploadComment(text:String?,parentCommentId:Long,postId:Long,author:String){
        presenter.startReply(text,parentCommentId, postId, author)
    }
}
