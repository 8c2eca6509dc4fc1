/*
 * Shows a dismissable link preview bound to an AddLinkViewModel. bind registers one shared
 * observer on the model's linkData, and each emitted value flows through handleLinkData into
 * setLinkData, which either hides the widget or fills in the image, title and description. The
 * close button calls the model's onClick and then hides the widget. Child views are found through
 * findCachedView, and bind always drops any earlier model first, so bind never leaves the observer
 * attached to two models.
 */
package uk.co.valroro.widgets.link

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import dimens.dpToPx
import app.linkpreview.AddLinkData
import app.linkpreview.AddLinkViewModel
import resources.ResourceIds
import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DTextView
import view.setGone as setHidden
import view.setVisibleIf as setShown
import app.lifecycle.ViewModelBinder

class AddLinkWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<AddLinkViewModel> {
    
    /**
     * Declared above init so that it already exists when init's lookups run, because Kotlin runs
     * initializers in source order.
     */
    private val viewCache = mutableMapOf<Int, View>()
    
    /**
     * Kept as one instance for the widget's lifetime so that unsubscribe can remove exactly what
     * bind added.
     */
    private val observer = Observer<AddLinkData?> { handleLinkData(this, it) }
    
    override fun bind(owner: LifecycleOwner, vm: AddLinkViewModel) {
        unsubscribe()
        this.vm = vm
        vm.linkData().observe(owner, observer)
    }
    
    override var vm: AddLinkViewModel? = null
    
    override fun unsubscribe() {
        vm?.linkData()?.removeObserver(observer)
        vm = null
    }
    
    private fun setLinkData(linkData: AddLinkData?) {
        // A null imageUrl makes the check false, so only an empty string or missing data hides the
        // widget; a null URL still reaches the show branch.
        if (linkData == null || linkData.imageUrl?.isEmpty() == true) {
            setHidden()
        } else {
            setShown()
            
            (Glide.with(context)
                .load(linkData.imageUrl)
                .centerCrop()
                    as RequestBuilder<*>)
                .into(
                    findCachedView(ResourceIds.linkPreviewImage) as ImageView
                )
            
            (findCachedView(ResourceIds.linkPreviewTitle) as DTextView)
                .text = linkData.title
            
            (findCachedView(ResourceIds.linkPreviewSubtitle) as DTextView)
                .text = linkData.description
        }
    }
    
    // Looks a child view up once and keeps it by id
    fun findCachedView(id: Int): View? {
        // Only hits are stored, so a missing id yields null and is searched again on every call.
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            if (cachedView != null)
                viewCache[id] = cachedView
        }
        return cachedView
    }
    
    companion object {
        
        private fun handleLinkData(w: AddLinkWidget, linkData: AddLinkData?) {
            w.setLinkData(linkData)
        }
        
        /**
         * Called from the close button, and the widget hides itself even when no model is bound.
         */
        private fun handleClick(w: AddLinkWidget, v: View?) {
            w.vm?.let { it.onClick() }
            w.setHidden()
        }
    }
    
    // The rect reaches past the right edge, so only the left corners are rounded
    class AddLinkWidgetOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // With a width of 200px and dpToPx(5) = 10 at density 2, the right edge is 210, so the
            // rounded right corners fall outside the view and are clipped away.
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
        LayoutInflater.from(context).inflate(R.layout.widget_add_link_preview, this, true)
        
        (findCachedView(ResourceIds.linkPreviewCloseButton) as DImageView)
            .setOnClickListener { handleClick(this, it) }
        
        // Starts hidden until setLinkData receives data that passes its check.
        setHidden()
        
        (findCachedView(ResourceIds.linkPreviewImage) as ImageView)
            .setOutlineProvider(
                AddLinkWidgetOutlineProvider()
            )
        
        (findCachedView(ResourceIds.linkPreviewImage) as ImageView)
            .setClipToOutline(true)
    }
}
