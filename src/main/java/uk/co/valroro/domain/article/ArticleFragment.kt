/*
 * Shows one article in a web view, with a bottom bar for comments, likes and sharing. Arguments
 * come from a parcelled Args stored under a fixed key, or else from plain id and flag extras. The
 * page URL is either the one passed in or one built from the injected server URL. onViewCreated
 * binds the views, hides the floating button and bottom navigation, wires click handlers and
 * observers, then loads the page, and onResume asks the like view model to load the article on
 * every resume. Each article emission stores its id and shows or hides the comment, like and share
 * controls from its file flags, while two like observers keep the count and the button state
 * current.
 */
package uk.co.valroro.domain.article

import actionbar.ActionBarSettings
import actionbar.getBottomNavigationView
import actionbar.setToolbarScrolling
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.core.os.bundleOf
import haptics.HapticEngine
import javax.inject.Inject
import javax.inject.Provider
import app.article.like.ArticleLikeViewModel
import media.pickImage
import app.menu.findFloatingButton
import app.nav.AppNavigator
import nav.ShareHelper
import app.nav.LogOutAction as StringProvider
import app.theme.ColorRole
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.article.model.ArticleAsset
import uk.co.valroro.feature.mediapicker.PickMedia
import uk.co.valroro.feature.webview.AppWebView
import uk.co.valroro.feature.webview.AppWebViewContainer
import uk.co.valroro.feature.webview.WebViewContainer
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import webview.OnHideCustomView
import webview.OnShowCustomView
import webview.createAppWebViewContainer
import webview.createWebViewContainer

/**
 * Every view field is lateinit and set in bindViews, so the setters below only work after
 * onViewCreated has bound the views.
 */
abstract class ArticleFragment : Fragment(R.layout.activity_article) {
    private lateinit var webViewContainer: WebViewContainer

    @Inject
    lateinit var stringProvider: StringProvider

    @Inject
    lateinit var viewModelProvider: Provider<ArticleLikeViewModel>

    @Inject
    lateinit var shareHelper: ShareHelper

    @Inject
    lateinit var serverUrl: String

    @Inject
    lateinit var heptic: HapticEngine

    /**
     * Re-reads the fragment arguments on every access instead of caching them, and throws when
     * neither supported form is present.
     */
    val args: Args
        get() {
            val args: Args? = requireArguments().run {
                // API 33 added a typed getParcelable overload, and older versions must use the
                // deprecated untyped one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getParcelable(
                        "ArticleFragment_ARGS",
                        Args::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    getParcelable("ArticleFragment_ARGS")
                }
            }
            if (args != null) {
                return args
            } else {
                // Fall back to the plain ARTICLE_ID / SHOW_COMMENTS_BAR extras
                val id = requireArguments().getLong("ARTICLE_ID", -1L)
                // A missing ARTICLE_ID reads as -1. For example, extras holding only ARTICLE_ID=42
                // give Args(42, false, "", null), because getBoolean defaults to false.
                if (id != -1L) {
                    val showCommentsBar = requireArguments().getBoolean("SHOW_COMMENTS_BAR")
                    return Args(articleId = id, showCommentsBar = showCommentsBar)
                } else {
                    throw IllegalArgumentException("Make sure to create Fragment with ArticleFragment_ARGS key or ARTICLE_ID")
                }
            }
        }

    private lateinit var appWebView: AppWebView
    private lateinit var containerBottom: View
    private lateinit var commcommentButtonn: View
    private lateinit var commentCount: TextView
    private lateinit var likeCount: TextView
    private lateinit var likePostButton: View
    private lateinit var likePostButtonIcon: View
    private lateinit var likeProgressBar: ProgressBar
    private lateinit var sharePostButton: View
    /**
     * Id of the loaded asset, which can differ from args.articleId. It stays -1 until the first
     * article emission, and both click handlers ignore taps until then.
     */
    private var articleId: Long = -1L

    private val pickMedia: PickMedia = pickImage()

    /**
     * Built lazily through a factory wrapping the injected provider, and scoped to this fragment
     * by ViewModelProvider.
     */
    private val viewModel: ArticleLikeViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(
            ArticleLikeViewModel::class.java
        )
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the article and its counts are fetched again after returning
        // from another screen, such as the comments screen.
        viewModel.loadArticle(args.articleId.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        findFloatingButton()?.visibility = View.GONE
        getBottomNavigationView()?.visibility = View.GONE
        setToolbarScrolling(false)

        // The bottom bar follows the launch flag, and the web view's custom view events below
        // toggle it again with the same rule.
        containerBottom.visibility = if (args.showCommentsBar) View.VISIBLE else View.GONE

        commcommentButtonn.setOnClickListener {
            if (articleId == -1L) {
                return@setOnClickListener
            }
            AppNavigator.create(requireActivity())
                .openArticleComments(articleId, args.shareTitle)
        }

        // Share stays hidden until an article emission supplies a non-empty public URL.
        sharePostButton.visibility = View.GONE
        likePostButton.setOnClickListener {
            if (articleId == -1L) {
                return@setOnClickListener
            }

            // Swaps the icon for a spinner; setLikeState reverses this when likesCount next emits.
            likeProgressBar.visibility = View.VISIBLE
            likePostButtonIcon.visibility = View.GONE
            // isSelected holds the state last set by setLikeState, so it decides whether this tap
            // removes or creates a like.
            if (likePostButtonIcon.isSelected) {
                viewModel.removeLike(articleId.toString(), args.articleId.toString())
            } else {
                heptic.vibrate()
                viewModel.createLike(articleId.toString(), args.articleId.toString())
            }
        }

        viewModel.likesCountUpdate.observe(viewLifecycleOwner) {
            setLikeCount(it)
        }
        // The icon counts as liked whenever the emitted value is above zero.
        viewModel.likesCount.observe(viewLifecycleOwner) {
            setLikeState(it > 0)
        }

        val dataObserver = Observer<ArticleAsset> {
            articleId = it.id
            // When the asset has no file, liking and commenting both default to allowed.
            val likeable = it.file?.likeable ?: true
            val commentable = it.file?.commentable ?: true
            val shareUrl: String? = it.file?.publicUrl
            if (shareUrl != null) {
                setShareUrl(shareUrl)
            } else {
                setShareUrl(null)
            }
            setCommentInfo(
                stringProvider.getPluralString(
                    R.plurals.comments,
                    it.commentsCount,
                    R.string.wall_post_comment_button
                ),
                commentable
            )
            setLikeCount(it.likesCount)
            setLikeButtonVisible(likeable)
            openAsset(it)

        }
        viewModel.article.observe(viewLifecycleOwner, dataObserver)

        // initWebView must run after bindViews, because it reads appWebView.
        initWebView().loadUrl(getFullUrl())
    }

    fun initWebView(): AppWebViewContainer {
        val webview = appWebView.webView

        with(webview.settings) {
            setSupportZoom(true)
        }

        webViewContainer =
            webview.createWebViewContainer(pickMedia)
        // While the web view shows a custom view the bottom bar is hidden. On hide, the bar goes
        // back to what the launch flag says, not to a remembered state.
        webViewContainer.chromeEvents.observe(viewLifecycleOwner) { state ->
            if (state == OnHideCustomView) {
                containerBottom.visibility = if (args.showCommentsBar) View.VISIBLE else View.GONE
            } else if (state is OnShowCustomView) {
                containerBottom.visibility = View.GONE
            }
        }

        return appWebView.createAppWebViewContainer(
            webViewContainer, setOf(serverUrl, getFullUrl())
        )
    }

    private fun setShareUrl(publicUrl: String?) {
        // The listener is replaced on every emission, so it always shares the latest URL. It is
        // set even when the button is hidden.
        sharePostButton.visibility = if (!publicUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
        sharePostButton.setOnClickListener {
            shareHelper.share(publicUrl, args.shareTitle, requireActivity())
        }
    }

    private fun openAsset(asset: ArticleAsset) {
        // The title is applied only when the host is a BaseActionBarActivity; with any other host,
        // nothing happens.
        val settings = ActionBarSettings.createBackTitled(asset.name)
        (requireActivity() as? BaseActionBarActivity)?.let { activity ->
            activity.actionBarComponent.applySettings(activity, settings)
        }
    }

    fun getFullUrl(): String {
        // With no URL in the args and server URL S, article 42 gives S/api/v2/articles/42/amp.
        return args.fullUrl ?: ("$serverUrl/api/v2/articles/${args.articleId}/amp")
    }

    data class Args(
        val articleId: Long,
        val showCommentsBar: Boolean,
        val shareTitle: String = "",
        val fullUrl: String? = null
    ) :
        Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The field order here must match createFromParcel exactly. The boolean is written as 1 or
         * 0 and read back as non-zero.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeLong(articleId)
            out.writeInt(if (showCommentsBar) 1 else 0)
            out.writeString(shareTitle)
            out.writeString(fullUrl)
        }

        class ArgsCreator : Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel): Args {
                // shareTitle is non-null and always written, so the non-null assertion on the
                // first string read holds for parcels written above.
                return Args(
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Args?> {
                return arrayOfNulls(size)
            }

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Args> = ArgsCreator()
        }
    }

    companion object {
        /**
         * Puts Args under the same key the args getter checks first, so fragments built this way
         * never use the extras fallback.
         */
        fun createArgs(
            articleId: Long,
            showCommentsBar: Boolean,
            shareTitle: String,
            url: String? = null
        ): Bundle =
            bundleOf(
                "ArticleFragment_ARGS" to Args(
                    articleId,
                    showCommentsBar,
                    shareTitle,
                    url,
                )
            )
    }

    /**
     * Each lookup is asserted non-null, so a layout missing any of these ids fails here, before
     * any listener is attached.
     */
    fun bindViews(view: View) {
        appWebView = view.findViewById(R.id.app_web_view)!!
        containerBottom = view.findViewById(R.id.containerBottom)!!
        commcommentButtonn = view.findViewById(R.id.comment_button)!!
        commentCount = view.findViewById(R.id.comment_count)!!
        likeCount = view.findViewById(R.id.like_count)!!
        likePostButton = view.findViewById(R.id.like_post_button)!!
        likePostButtonIcon = view.findViewById(R.id.like_post_button_icon)!!
        likeProgressBar = view.findViewById(R.id.like_progress_bar)!!
        sharePostButton = view.findViewById(R.id.share_post_button)!!
    }

    private fun setCommentInfo(commentCountText: String, isCommentButtonVisible: Boolean) {
        commentCount.text = commentCountText
        commcommentButtonn.visibility = if (isCommentButtonVisible) View.VISIBLE else View.GONE
    }

    private fun setLikeCount(count: Int) {
        // A count of zero or less shows empty text instead of "0".
        likeCount.text = if (count > 0) count.toString() else ""
    }

    private fun setLikeButtonVisible(visible: Boolean) {
        likePostButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Ends the loading state started by a like tap and tints the count by the liked state.
     */
    private fun setLikeState(liked: Boolean) {
        likePostButtonIcon.isSelected = liked
        likePostButtonIcon.visibility = View.VISIBLE
        likeProgressBar.visibility = View.GONE
        val colorRole = if (liked) ColorRole.POST_TINT else ColorRole.POST_DETAIL
        likeCount.setTextColor(colorRole.colorInt(likeProgressBar.context))
    }

    class EntryPoint : ArticleFragmentBase()
}
