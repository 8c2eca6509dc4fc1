/*
 * Creates or edits a wall post. onCreate fixes the target group, taking saved state before the
 * arguments; for an edit it also fetches the post to seed the shared options. onViewCreated wires
 * the text, media list, link, group picker, schedule, settings and send button. Send checks email
 * confirmation, then runs save on the io scheduler: an edit goes through editPost, and a new post
 * goes through sendPost with its previews turned into upload files. Success returns the group key
 * as a fragment result and pops the screen; failure re-enables send and shows the first error.
 */
package uk.co.valroro.domain.wall.addpost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.EmailConfirmationChecker
import app.chat.createLiveStreamNavigation
import app.dialog.MediaSource
import app.dialog.PostSettingsDialogFragment
import app.dialog.showMediaPicker
import app.dialogs.showDialogFromFragment
import app.wall.ImagePreviewAdapter
import app.wall.PostOnWallNavigator
import app.wall.PreviewItem
import groupselect.groupSelectFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.time.ZonedDateTime
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicReference
import media.pickMultipleImages
import media.pickVideo
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.posts.PostsRepository
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostRequest
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFileType
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.domain.livechat.LiveStreamNavigation

/**
 * The post composer: writes a new post on a group's wall, or edits an existing one: its text, images or a video
 * uploaded with progress, a link, its settings (notify, subscriber-only, sharing) and when it is published. When the
 * post is saved it hands the group key back to the screen that opened it (see [PostOnWallNavigator]) and closes.
 */
open class PostOnWallFragment : Fragment() {

    /**
     * Only CREATE offers media, the link, going live and choosing the group. EDIT keeps the post's
     * group and attachments.
     */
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
        val scheduledAt: ZonedDateTime? = null
    ) : Serializable

    /** The composer as the app graph opens it, its fields filled by its component. */
    class EntryPoint : PostOnWallFragmentHiltBase()

    lateinit var postsRepository: PostsRepository
    lateinit var accountRepository: AccountRepository
    lateinit var appRepository: AppRepository
    /** Gives the edited post's own settings. */
    lateinit var postsService: PostsService
    /** Its check answers whether the email is confirmed (or needs no confirmation). */
    lateinit var emailConfirmation: EmailConfirmationChecker

    /**
     * Holds the getPost, save and user-load subscriptions. It is cleared rather than disposed in
     * onDestroyView, so it can take new subscriptions when the view is rebuilt.
     */
    private val disposables = CompositeDisposable()

    /**
     * Deserialized from the arguments bundle on every access, so onViewCreated and save copy it
     * into a local once.
     */
    private val args: Args get() = requireArguments().getSerializable(ARGS) as Args

    /** The schedule the pickers set, kept in the same saved state as the arguments. */
    private val scheduleViewModel: SchedulePostView.ScheduleViewModel by viewModels()

    /** An artist goes live from the composer; the stream they end up posting comes back here and goes with the post. */
    private lateinit var liveStreamNavigation: LiveStreamNavigation
    private val groupSelectNavigation = groupSelectFactory()
    private val pickImage = pickMultipleImages()
    private val pickVideo = pickVideo()

    /** Asks before leaving a composer with unsaved text. */
    internal val backPressedCallback = BackPressCallback(this)
    internal lateinit var loader: ProgressBar
    /**
     * When the adapter calls back and no preview is left, the media type is cleared, which also
     * re-checks the send button through setMediaType.
     */
    internal val mediaAdapter: ImagePreviewAdapter = ImagePreviewAdapter { if (!hasMedia()) setMediaType(null) }
    private lateinit var textView: EditText
    private lateinit var groupView: TextView
    private var groupKey: String? = null
    /**
     * One mutable options object, shared by the getPost result, the settings dialog, setMediaType
     * and save. save sets wall just before sending.
     */
    private val options = PostRequestOptionsDto("", false, false, false, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveStreamNavigation = createLiveStreamNavigation()
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // Saved state wins over the arguments, so a group picked before recreation survives it.
        groupKey = savedInstanceState?.getString(GROUP) ?: args.groupKey
        // An edit starts from the post's own settings, as the server holds them (the wall's copy lists only the plans the member lacks).
        if (args.mode == Mode.EDIT) args.postId?.let { postId ->
            disposables.add(postsService.getPost(postId.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { captureException(PostOnWallFragment::class, it, "PostOnWallFragment#getPost") }, onNext = { response ->
                    response.asRight()?.post?.let { options.subscriberOnly = it.hasPlanRestrictions(); options.sharingDisabled = it.exclusive == true }
                }))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_post_on_wall, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = args
        textView = view.requireViewById(R.id.post_on_wall_text)
        val send = view.requireViewById<Button>(R.id.post_on_wall_send)
        val error = view.requireViewById<TextView>(R.id.post_on_wall_error)
        val link = view.requireViewById<EditText>(R.id.post_on_wall_link)
        loader = view.requireViewById(R.id.post_on_wall_loader)
        groupView = view.requireViewById(R.id.post_on_wall_group)
        // Set only on a fresh start; after recreation the EditText restores its own text.
        if (savedInstanceState == null) textView.setText(args.text.orEmpty())
        val create = args.mode == Mode.CREATE
        view.requireViewById<RecyclerView>(R.id.post_on_wall_media_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = mediaAdapter
        }
        val goLive = view.requireViewById<Button>(R.id.post_on_wall_go_live)
        // Decided when the view is built, from the cached user. The later loadUser refresh updates
        // only the group label, not this button.
        goLive.visibility = if (create && accountRepository.latestUserInstance()?.canStream() == true) View.VISIBLE else View.GONE
        goLive.setOnClickListener { liveStreamNavigation.startWhenOnline(groupKey, onSuccess = VideoSelectedHandler(this)) }
        view.requireViewById<View>(R.id.post_on_wall_media).apply {
            visibility = if (create) View.VISIBLE else View.GONE
            setOnClickListener { pickMedia() }
        }
        link.visibility = if (create) View.VISIBLE else View.GONE
        view.requireViewById<View>(R.id.post_on_wall_settings).setOnClickListener { openSettings() }
        // In EDIT mode the label still shows, but tapping it does nothing, so an edited post keeps
        // its group.
        groupView.setOnClickListener { if (create) groupSelectNavigation.launch(onGroup = GroupSelectionHandler(this)) }
        showGroup()
        // Scheduling is offered for new posts, and for edits of posts that already had a schedule.
        SchedulePostView.create(this, onDateChanged = {}, canSchedule = { create || args.scheduledAt != null })
        send.setText(if (create) R.string.post_on_wall_send else R.string.post_on_wall_save)
        // The first state comes from the text alone. Media picked later enables the button through
        // setMediaType.
        send.isEnabled = textView.text.isNotBlank()
        textView.doAfterTextChanged { send.isEnabled = !it.isNullOrBlank() || hasMedia() }
        send.setOnClickListener {
            // Checked before anything is sent. An unconfirmed email shows the message, and
            // showError leaves send enabled.
            if (!emailConfirmation.isEmailConfirmed()) {
                showError(BasicError(errorMessage = getString(R.string.post_on_wall_confirm_email)), send, error)
                return@setOnClickListener
            }
            send.isEnabled = false
            error.visibility = View.GONE
            // Reset so that each attempt's bar starts from zero.
            loader.progress = 0
            loader.visibility = View.VISIBLE
            // A blank link is sent as null rather than as an empty string. The save runs on io and
            // reports on the main thread. The loader is hidden only on error, because a success
            // closes the screen.
            disposables.add(
                save(textView.text.toString(), link.text.toString().trim().ifEmpty { null })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = { loader.visibility = View.GONE; showError(BasicError(exception = it), send, error) },
                        onComplete = { onSaved() })
            )
        }
        // Refreshes the user so that, once its groups are loaded, the group label can show the
        // group's name instead of its bare key.
        disposables.add(accountRepository.loadUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = UserLoadErrorHandler, onSuccess = { showGroup() }))
    }

    /** Creates the post, its media uploaded first (the progress on [loader]), or saves the edited one. */
    private fun save(content: String, link: String?): io.reactivex.Completable {
        val args = args
        // With no group chosen, save fails at once, and its message reaches the error text through
        // onError.
        val key = groupKey ?: return io.reactivex.Completable.error(IllegalStateException(getString(R.string.post_on_wall_no_group)))
        // A time picked in this session wins over the one the composer was opened with.
        val scheduledAt = scheduleViewModel.args?.scheduledAt ?: args.scheduledAt
        options.wall = key
        val postId = args.postId
        // An EDIT with no postId falls through to the create path below.
        if (args.mode == Mode.EDIT && postId != null) {
            // An edit sends the arguments' attachment ids unchanged; media picked in the composer
            // plays no part in an edit.
            val request = UpdatePostRequest(content, options.subscriberOnly, options.sharingDisabled, key, args.attachments.toMutableList(), scheduledAt)
            return postsRepository.editPost(postId.toString(), request, 0).flatMap { UpdatePostMapper(it) }.ignoreElements()
        }
        val context = requireContext().applicationContext
        // Each preview becomes one upload file, in list order: picked images and videos by URI,
        // GIFs by their Giphy id and a live stream by its stream id.
        val files = mediaAdapter.items.map {
            when (it) {
                is PreviewItem.ImageFileItem -> UploadMediaFile.create(UploadMediaFileType.IMAGE, it.fileName, it.fileUri, context)
                is PreviewItem.VideoFileItem -> UploadMediaFile.create(UploadMediaFileType.VIDEO, it.fileName, it.fileUri, context)
                is PreviewItem.GifItem -> UploadMediaFile.createGif(it.giphyId)
                is PreviewItem.LiveStreamItem -> UploadMediaFile.createLiveStream(it.streamId)
            }
        }
        // Falls back to a Group holding only the key when the cached user does not list it, so
        // sendPost always receives a group.
        val group = accountRepository.latestUserInstance()?.filteredAccessibleGroups?.firstOrNull { it.key == key } ?: Group(key = key)
        return postsRepository.sendPost(options, content, args.attachments, link, files, UploadProgressBarListener(this), group, scheduledAt)
            .flatMap { EitherToSingle(it) }.ignoreElements()
    }

    private fun hasMedia(): Boolean = mediaAdapter.items.isNotEmpty()

    private fun pickMedia() {
        showMediaPicker(MEDIA_PICKER, EnumSet.of(MediaSource.GALLERY_PHOTOS, MediaSource.GALLERY_VIDEOS)) { source ->
            if (source == MediaSource.GALLERY_VIDEOS) {
                // A picked video that reports no name gets VIDEO as its name.
                pickVideo.pickSingle { file -> onMediaPicked(PreviewItem.VideoFileItem(file.uri, file.name ?: VIDEO), PostRequestOptionsDto.MediaType.Video) }
            } else {
                // Each picked image is added on its own, with IMAGE as its name when the picker
                // gives none.
                pickImage.pickMultiple { files ->
                    files.forEach { onMediaPicked(PreviewItem.ImageFileItem(it.uri, it.name ?: IMAGE), PostRequestOptionsDto.MediaType.Photo) }
                }
            }
        }.show()
    }

    private fun onMediaPicked(item: PreviewItem, type: PostRequestOptionsDto.MediaType) {
        mediaAdapter.addOrReplaceItem(item)
        setMediaType(type)
    }

    internal fun setMediaType(type: PostRequestOptionsDto.MediaType?) {
        options.mediaType = type
        // Text or any media is enough to enable send. After the view is gone, view is null and the
        // button is left alone.
        view?.findViewById<Button>(R.id.post_on_wall_send)?.isEnabled = textView.text.isNotBlank() || hasMedia()
    }

    /** The settings dialog edits [options] in place; what the configuration turns off is not offered. */
    private fun openSettings() {
        val features = appRepository.appFeatures()
        // The create flag and the subscriptions feature shape the dialog. Saving copies notify,
        // subscriberOnly and sharingDisabled back into options and leaves mediaType and wall as
        // they were.
        PostSettingsDialogFragment.newInstance(options, args.mode == Mode.CREATE, features.subscriptionsEnabled(), true)
            .apply { setSaveListener { options.notify = it.notify; options.subscriberOnly = it.subscriberOnly; options.sharingDisabled = it.sharingDisabled } }
            .show(childFragmentManager, SETTINGS)
    }

    internal fun onGroupSelected(group: Group) {
        groupKey = group.key
        showGroup()
    }

    private fun showGroup() {
        val key = groupKey
        // Example: groupKey "abc" with no loaded group of that key shows "abc" itself. With no key
        // at all, the choose-group text is shown instead.
        val name = accountRepository.latestUserInstance()?.filteredAccessibleGroups?.firstOrNull { it.key == key }?.name ?: key
        groupView.text = getString(R.string.post_on_wall_group, name ?: getString(R.string.post_on_wall_choose_group))
    }

    /** Leaves at once, unless there is text that would be lost: then a dialog asks first. */
    internal fun requestBack() {
        // Text equal to the starting text counts as unchanged, so opening an edit and backing out
        // asks nothing.
        if (textView.text.isBlank() || textView.text.toString() == args.text.orEmpty()) {
            dispatchBackPress()
        } else {
            backPressedCallback.isEnabled = false
            val title = AtomicReference(getString(R.string.post_on_wall_discard_title))
            showDialogFromFragment(DISCARD, ConfirmDialogBuilder(title, getString(R.string.post_on_wall_discard), this))
        }
    }

    internal fun dispatchBackPress() {
        backPressedCallback.isEnabled = false
        findNavController().popBackStack()
    }

    private fun onSaved() {
        // groupKey is never null here, because save fails without one. The result is set before
        // the pop, under PostOnWallNavigator's keys.
        setFragmentResult(PostOnWallNavigator.ON_POST_CHANGE, bundleOf(PostOnWallNavigator.GROUP_KEY to groupKey))
        findNavController().popBackStack()
    }

    private fun showError(basicError: BasicError, send: Button, error: TextView) {
        send.isEnabled = true
        error.visibility = View.VISIBLE
        // Field errors come first, the first pair shown as its two parts joined by a space, e.g.
        // ("title", "is too long") shows "title is too long". Otherwise the errorMessage is shown,
        // then the exception's message, then the generic failure text.
        error.text = basicError.errors.firstOrNull()?.let { "${it.first} ${it.second}" }
            ?: basicError.errorMessage.ifEmpty { basicError.exception?.message ?: getString(R.string.post_on_wall_failed) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back by onCreate before the arguments' group.
        outState.putString(GROUP, groupKey)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val ARGS = "internal_args"
        private const val GROUP = "post_on_wall_group"
        private const val SETTINGS = "post_settings"
        private const val MEDIA_PICKER = "post_media_picker"
        private const val DISCARD = "post_discard"
        /**
         * Fallback names for picked files that report none.
         */
        private const val IMAGE = "image.jpg"
        private const val VIDEO = "video.mp4"

        /**
         * Puts Args under the key that the args property reads back; a composer opened without it
         * fails when args is first read.
         */
        fun createArguments(args: Args): Bundle = bundleOf(ARGS to args)
    }
}
