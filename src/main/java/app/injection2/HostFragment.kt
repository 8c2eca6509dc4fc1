/*
 * Hosts the comment input inside a parent CommentsFragmentV2 and forwards posting and reply calls
 * to a fragment-scoped CommentsViewModel2, whose CommentComposer drives the input widget.
 * Arguments set by newInstance supply the item id and asset type, which onCreate copies into the
 * view model before the fragment first reads its presenter. The view lifecycle wires message,
 * widget and event-bus observers and tears them down in onDestroyView. onStart and onStop bracket
 * the pending-id subscription that feeds commentIdStream, and onResume and onPause attach and
 * detach the widget.
 */
package app.injection2

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import app.dialog.AlertDialogs
import giphy.giphyNavigation
import java.util.LinkedHashMap
import javax.inject.Inject
import app.comment.CommentInputWidget
import uk.co.valroro.view.EditTextSelectable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import media.captureImage
import media.captureVideo
import media.pickImage
import media.pickVideo
import mention.AtMentionWatcherFactory
import app.menu.MenuEnabledProvider
import ui.observers.createObserver
import paywall.PaywallNavigation
import paywall.fragmentPaywallNavigation
import app.lifecycle.ScopedDisposables
import app.lifecycle.ViewModelScope
import app.lifecycle.subscribe as subscribeReference
import javax.inject.Provider
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.domain.giphy.GiphyNavigation
import uk.co.valroro.domain.post.CommentsFragmentV2
import uk.co.valroro.feature.mediapicker.CaptureMedia
import uk.co.valroro.feature.mediapicker.PickMedia
import uk.co.valroro.model.AssetType
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import view.hideFragmentKeyboard
import view.setVisibleIf
import view.showKeyboard

class HostFragment : HiltFragment(), ScopedDisposables, RequestTrash,CommentActions,MenuEnabledProvider {

    @Inject lateinit var discipleEventBus: DiscipleEventBus

    @Inject lateinit var atMentionWatcherFactory: AtMentionWatcherFactory

    @Inject lateinit var viewModelProvider: Provider<CommentsViewModel2>

    private var rootView: View?=null
    /**
     * Looked up through requireView on every access, so it is only usable while the fragment's
     * view exists; requireViewById throws if the id is missing.
     */
    private val add_comment_input_widget: CommentInputWidget get() = requireView().requireViewById(R.id.add_comment_input_widget)
    private val add_comment_comment_text: EditTextSelectable get() = requireView().requireViewById(R.id.add_comment_comment_text)
    /**
     * Holds disposables per scope; the VIEW entry is disposed in onDestroyView.
     */
    override val disposableMap: MutableMap<ViewModelScope, CompositeDisposable> = LinkedHashMap()

    val captureVideo: CaptureMedia = captureVideo()
    val captureImage: CaptureMedia = captureImage()

    val pickImage: PickMedia = pickImage()
    val pickVideo: PickMedia = pickVideo()

    val giphyNavigation: GiphyNavigation = giphyNavigation()
    val paywallNavigation: PaywallNavigation = fragmentPaywallNavigation()

    /**
     * A getter, so each read creates a new observer; it is read once, in onViewCreated.
     */
    private val messageObserver get() = createObserver()

    override val trash: CompositeDisposable = CompositeDisposable()
    /**
     * Relays ids from the view model's pending-id stream to commentIdStream callers; as a
     * PublishSubject it only delivers ids emitted after a caller subscribes.
     */
    private val idSubject = PublishSubject.create<Long>()

    /**
     * Reads the id put by newInstance; requireArguments throws if no arguments were set, and a
     * missing key yields 0.
     */
    private val itemIdLazy = lazy { requireArguments().getLong("ID",0L) }

    private val itemId: Long
        get()  = itemIdLazy.value

    private val assetTypeLazy = lazy {
        val bundle = requireArguments()
        // Android 13 and later use the typed getSerializable; older versions cast, getting null on
        // a mismatched type.
        val serializable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable("ARG_ASSET_TYPE", AssetType::class.java)
        } else {
            bundle.getSerializable("ARG_ASSET_TYPE") as? AssetType
        }
        // Falls back to AssetType.comments when the argument is absent or unreadable.
        serializable ?: AssetType.comments
    }

    private val assetType:AssetType
        get()  = assetTypeLazy.value

    private val viewModelLazy = lazy {
        // Scoped to this fragment, so a recreated fragment gets the stored view model, and the
        // injected Provider is only asked when none exists.
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(CommentsViewModel2::class.java)
    }

    private val vm:CommentsViewModel2
        get()  = viewModelLazy.value

    override fun postComment(text:String?,commentId:String,sequence: CharSequence?,mentions:List<Long>) = vm.postComment(text,commentId,sequence,mentions)

    override fun onPause() {
        super.onPause()
        add_comment_input_widget.detachFromFragment()
    }

    override fun onResume() {
        super.onResume()
        // Skips the reset and attach when the fragment has no activity.
        if(activity != null) {
            vm.reset()
            add_comment_input_widget.attachToFragment(this, paywallNavigation)
        }

    }

    override fun onStop() {
        super.onStop()
        // Undoes the onStart subscription through the view model's trash.
        vm.clearTrash()
    }

    override fun onStart() {
        super.onStart()
        // Subscribes on the io scheduler and delivers on the main thread; each id goes to
        // idSubject, and errors are wrapped in BasicError for the view model.
        vm.addToTrash(vm.getCountStream()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ idSubject.onNext(it) },{ vm.onError(BasicError(it)) }))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers use viewLifecycleOwner, so they stop with the view rather than the
        // fragment.
        messageObserver.observePipe(viewLifecycleOwner, vm)
        add_comment_input_widget.observe(viewLifecycleOwner, vm.presenter)
        // Throws unless the parent fragment is a CommentsFragmentV2. The assignment also builds
        // the presenter if needed and sets its callback.
        vm.commentDraft = (parentFragment as CommentsFragmentV2).vm


        // Registers event-bus handling under the VIEW scope, which onDestroyView disposes.
        subscribeReference(
            ViewModelScope.VIEW,
            discipleEventBus.event,
            this::eventBusHandler,
            vm
        )
        this.rootView = view

        val editText = add_comment_comment_text
        // The watcher is bound to this view's edit text and item id, then handed to the presenter.
        atMentionWatcherFactory.create(view,editText,itemId).let(vm::setAtMentionWatcher)
    }

    private fun eventBusHandler(event: InAppEvent) {
        // Only upload-progress events are handled; all others are ignored.
        when(event){
            is InAppEvent.CommentUploadProgress -> showUploadProgress(event)
            else -> Unit
        }
    }

    /** Drops the edit in progress, as the comments list asks when more comments load. */
    fun clearEdit() = vm.presenter.clearEditing()

    fun focusCommentInput(){
        add_comment_comment_text.requestFocus()
        add_comment_input_widget.showKeyboard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated reads the presenter, because the composer captures itemId
        // and assetType when first built. If the view model already holds a composer, these values
        // do not reach it.
        vm.itemId = itemId
        vm.assetType = assetType
    }

    fun showUploadProgress(progress: InAppEvent.CommentUploadProgress) {
        // Views are looked up in the activity, not this fragment's layout, so nothing happens when
        // the activity or the ids are absent; the loader follows progress.show.
        activity?.findViewById<ViewGroup>(R.id.loader)?.setVisibleIf(progress.show)
        val circleProgress = activity?.findViewById<CircleProgressBar>(R.id.progress_bar)
        circleProgress?.setProgress(progress.value)
        val visible = circleProgress?.visibility == View.VISIBLE
        // The progress bar is made visible but never hidden here.
        if(!visible && circleProgress != null){
            circleProgress.visibility = View.VISIBLE
        }
    }

    fun commentIdStream(): PublishSubject<Long> = idSubject

    fun confirmCancelPost() {
        hideFragmentKeyboard()
        // When the passed listener fires, the widget submits, and the back press is then posted to
        // the widget's queue so it runs after the current callback finishes.
        AlertDialogs.showConfirmDialog(requireActivity(), getString(R.string.cancel_post_edit_dialog_title),getString(R.string.cancel_post_edit_dialog_text),getString(R.string.yes_button), getString(R.string.no_button), DialogInterface.OnClickListener { _,_ ->
            add_comment_input_widget.submitComment()
            add_comment_input_widget.post {
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears FLAG_LAYOUT_NO_LIMITS on the host window before inflating, so the window no
        // longer extends past the screen edges.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        return inflater.inflate(R.layout.fragment_add_comment_v2, container, false)
    }

    override fun uploadComment(text: String?,parentCommentId:Long,postId:Long,author:String){
        vm.uploadComment(
            text,
            parentCommentId = parentCommentId,
            postId = postId,
            author = author,
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the widget and the VIEW scope before the view reference is dropped.
        add_comment_input_widget.unsubscribe()
        disposeScope(ViewModelScope.VIEW)
        this.rootView = null
    }

    // True when the back press was consumed by the comment input.
    override fun handleBackPressed(): Boolean =
        if(isAdded && isVisible) {

            // A fragment that is not added or not visible returns false, leaving the press to
            // other handlers.
            val currentCommentInput = add_comment_input_widget
            // With uploaded media the press is consumed without a dialog; with submittable input
            // the confirm dialog opens instead.
            if(currentCommentInput.hasUploadedMedia()){
                true
            }else if(currentCommentInput.canSubmit()){
                confirmCancelPost()
                true
            }else {
                false
            }
        }else false



    companion object {
        fun newInstance(id: Long, assetType: AssetType): HostFragment =
            HostFragment().apply {
                // These keys must match the ones read by itemIdLazy and assetTypeLazy.
                arguments = Bundle().apply {
                    putLong("ID", id)
                    putSerializable("ARG_ASSET_TYPE", assetType)
                }
            }
    }
}
