package uk.co.valroro.widgets.link

import android.content.Context
import android.graphics.Outline
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import dimens.dpToPx
import app.link.CommentLinkData
import app.link.CommentLinkViewModel
import resources.ResourceIds
import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.text.DTextView
import view.setGone
import app.lifecycle.ViewModelBinder
import app.lifecycle.callbackObserver

/**
 * Link preview shown inside a comment; the whole card is clickable and goes gone when there is
 * nothing to show.
 */
class CommentLinkWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<CommentLinkViewModel> {
    
    private val viewCache = mutableMapOf<Int, View>()
    
    /**
     * Held in a field so the same instance can be removed in unsubscribe.
     */
    private val observer = callbackObserver(this::setLinkData)
    
    override fun bind(owner: LifecycleOwner, vm: CommentLinkViewModel) {
        // Unbinding first keeps the widget to a single bound view model.
        unsubscribe()
        this.vm = vm
        vm.linkData().observe(owner, observer)
    }
    
    override var vm: CommentLinkViewModel? = null
    
    override fun unsubscribe() {
        vm?.linkData()?.removeObserver(observer)
        vm = null
    }
    
    private fun setLinkData(linkData: CommentLinkData?) {
        // Visibility is set before the content, yet the content still loads when the URL is empty,
        // so the hidden views keep the latest title.
        setGone(linkData == null || linkData.imageUrl.isEmpty())
        
        if (linkData != null) {
            (
                    Glide.with(context)
                        .load(linkData.imageUrl)
                        .centerCrop() as RequestBuilder<*>
            )
                .into(
                    findCachedView(ResourceIds.commentLinkImage) as ImageView
                )
            (findCachedView(ResourceIds.linkPreviewTitle) as DTextView)
                .text =
                linkData.title
            (findCachedView(ResourceIds.linkPreviewSubtitle) as DTextView)
                .text =
                Uri.parse(linkData.url).host
        }
    }
    
    // Looks a child view up once and keeps it by id
    fun findCachedView(id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            // A miss is not cached, so absent ids are looked up again on each call.
            cachedView = findViewById(id)
            if (cachedView != null)
                viewCache[id] = cachedView
        }
        return cachedView
    }
    
    companion object {
        
        /**
         * Only forwards to the view model; unlike the add card, this widget stays visible after a
         * click.
         */
        private fun handleClick(w: CommentLinkWidget, v: View?) {
            w.vm?.let { it.onClick() }
        }
    }
    
    // The rect reaches past the right edge, so only the left corners are rounded
    class CommentLinkWidgetOutlineProvider : ViewOutlineProvider() {
        /**
         * The right edge is pushed out by the corner radius, which leaves only the left corners
         * rounded.
         */
        override fun getOutline(view: View?, outline: Outline?) {
            outline?.setRoundRect(
                0,
                0,
                (view!!.width + view.dpToPx(5)).toInt(),
                view.height,
                view.dpToPx(5)
            )
        }
    }
    
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_comment_link_preview, this, true)
        
        // The click listener is on the whole widget rather than on one child.
        setOnClickListener { handleClick(this, it) }
        
        (findCachedView(ResourceIds.commentLinkImage) as ImageView)
            .setOutlineProvider(
                CommentLinkWidgetOutlineProvider()
            )
        
        (findCachedView(ResourceIds.commentLinkImage) as ImageView)
            .setClipToOutline(true)
    }
}
