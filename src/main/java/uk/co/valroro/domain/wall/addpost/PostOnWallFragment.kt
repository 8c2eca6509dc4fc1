package uk.co.valroro.domain.wall.addpost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import app.chat.createLiveStreamNavigation
import app.wall.PostOnWallNavigator
import injection.ServiceLocator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.time.ZonedDateTime
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.domain.livechat.LiveStreamNavigation

/**
 * The post composer: writes a new post on a group's wall, or edits an existing one. When the post is
 * saved it hands the group key back to the screen that opened it (see [PostOnWallNavigator]) and closes.
 */
open class PostOnWallFragment : Fragment() {

    enum class Mode { CREATE, EDIT }

    /**
     * What the composer opens with: the wall it posts to, whether it edits [postId], the text to start
     * from, whether the group was chosen just before, the point the composer opens from, the ids of
     * the members mentioned and when a scheduled post is published.
     */
    data class Args(
        val groupKey: String?,
        val mode: Mode = Mode.CREATE,
        val postId: Long? = null,
        val text: String? = null,
        val chooseGroup: Boolean = false,
        val enterX: Int = 0,
        val enterY: Int = 0,
        val attachments: List<Long> = emptyList(),
        val extras: ZonedDateTime? = null
    ) : Serializable

    interface Dependencies {
        fun postingService(): PostsService
        fun accountRepository(): AccountRepository
    }

    private val disposables = CompositeDisposable()

    private val args: Args get() = requireArguments().getSerializable(ARGS) as Args

    /** An artist goes live from the composer; the stream they end up posting comes back here and goes with the post. */
    private lateinit var liveStreamNavigation: LiveStreamNavigation
    private var liveStreamId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveStreamNavigation = createLiveStreamNavigation()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_post_on_wall, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = view.requireViewById<EditText>(R.id.post_on_wall_text)
        val send = view.requireViewById<Button>(R.id.post_on_wall_send)
        val error = view.requireViewById<TextView>(R.id.post_on_wall_error)
        if (savedInstanceState == null) text.setText(args.text.orEmpty())
        val goLive = view.requireViewById<Button>(R.id.post_on_wall_go_live)
        val account = ServiceLocator.get(requireContext(), Dependencies::class.java).accountRepository().latestUserInstance()
        goLive.visibility = if (args.mode == Mode.CREATE && account?.canStream() == true) View.VISIBLE else View.GONE
        goLive.setOnClickListener {
            liveStreamNavigation.startWhenOnline(args.groupKey, onSuccess = { id, _ -> liveStreamId = id; goLive.setText(R.string.live_stream_attached) })
        }
        send.setText(if (args.mode == Mode.EDIT) R.string.post_on_wall_save else R.string.post_on_wall_send)
        send.isEnabled = text.text.isNotBlank()
        text.doAfterTextChanged { send.isEnabled = !it.isNullOrBlank() }
        send.setOnClickListener {
            send.isEnabled = false
            error.visibility = View.GONE
            disposables.add(
                save(text.text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        result.either({ showError(it, send, error) }, { onSaved() })
                    }, { showError(BasicError(exception = it), send, error) })
            )
        }
    }

    private fun save(content: String): Observable<Either<BasicError, Unit>> {
        val args = args
        val groupKey = args.groupKey ?: return Observable.just(Either.Left(BasicError(errorMessage = getString(R.string.post_on_wall_no_group))))
        val request = CreatePostRequestDto(content, PostRequestOptionsDto(groupKey, false, false, false, null), args.attachments)
        request.scheduledAt(args.extras)
        request.addLiveStream(liveStreamId)
        val service = ServiceLocator.get(requireContext(), Dependencies::class.java).postingService()
        val postId = args.postId
        return if (args.mode == Mode.EDIT && postId != null) {
            service.editPost(postId.toString(), request).map { result -> result.either({ Either.Left(it) }, { Either.Right(Unit) }) }
        } else {
            service.sendPost(request).map { result -> result.either({ Either.Left(it) }, { Either.Right(Unit) }) }
        }
    }

    private fun onSaved() {
        setFragmentResult(PostOnWallNavigator.ON_POST_CHANGE, bundleOf(PostOnWallNavigator.GROUP_KEY to args.groupKey))
        findNavController().popBackStack()
    }

    private fun showError(basicError: BasicError, send: Button, error: TextView) {
        send.isEnabled = true
        error.visibility = View.VISIBLE
        error.text = basicError.errors.firstOrNull()?.let { "${it.first} ${it.second}" }
            ?: basicError.errorMessage.ifEmpty { getString(R.string.post_on_wall_failed) }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val ARGS = "post_on_wall_args"

        fun createArguments(args: Args): Bundle = bundleOf(ARGS to args)
    }
}
