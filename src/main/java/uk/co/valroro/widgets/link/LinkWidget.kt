/*
 * Shows a tappable link card bound to a LinkViewModel. bind observes the model's linkData, and
 * setLinkData writes each value into three child views fetched once in init. Unlike the other link
 * widgets, it never changes its own visibility, and its observer is typed for non-null LinkData.
 */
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
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import dimens.dpToPx
import link.LinkData
import link.LinkViewModel
import uk.co.valroro.cvgnation.R
import app.lifecycle.ViewModelBinder

class LinkWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<LinkViewModel> {
    
    /**
     * Assigned in init, where the !! lookups throw if the layout lacks any of these ids.
     */
    private val previewImage: ImageView
    private val titleView: TextView
    private val urlView: TextView
    
    override var vm: LinkViewModel? = null
    
    private val observer = Observer<LinkData> { handleLinkData(this, it) }
    
    override fun bind(owner: LifecycleOwner, vm: LinkViewModel) {
        unsubscribe()
        this.vm = vm
        vm.linkData().observe(owner, observer)
    }
    
    override fun unsubscribe() {
        vm?.linkData()?.removeObserver(observer)
        vm = null
    }
    
    private fun setLinkData(linkData: LinkData) {
        // With an empty imageUrl no load is started, so the image view keeps whatever it showed
        // before.
        if (linkData.imageUrl.isNotEmpty())
            (Glide.with(context)
                .load(linkData.imageUrl)
                .centerCrop() as RequestBuilder<*>)
                .into(previewImage)
        
        titleView.text = linkData.title
        urlView.text = Uri.parse(linkData.url).host
    }
    
    companion object {
        
        private fun handleLinkData(w: LinkWidget, linkData: LinkData) {
            w.setLinkData(linkData)
        }
        
        private fun handleClick(w: LinkWidget, v: View?) {
            w.vm?.onClick()
        }
    }
    
    // The rect reaches past the bottom edge, so only the top corners are rounded
    class LinkWidgetOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // The height is extended by dpToPx(5), so a 120px-tall view at density 2 gets a bottom
            // edge of 130 and only its top corners stay rounded.
            outline?.setRoundRect(
                0,
                0,
                view!!.width,
                (view.height + view.dpToPx(5)).toInt(),
                view.dpToPx(5)
            )
        }
    }
    
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_link, this, true)
        
        setOnClickListener { handleClick(this, it) }
        
        previewImage = findViewById(R.id.web_preview_image)!!
        titleView = findViewById(R.id.web_preview_title)!!
        urlView = findViewById(R.id.web_preview_url)!!
        
        previewImage.setOutlineProvider(
            LinkWidgetOutlineProvider()
        )
        
        // Without clipping, the outline only shapes the shadow; this setting makes it trim the
        // image as well.
        previewImage.setClipToOutline(true)
        
    }
}
