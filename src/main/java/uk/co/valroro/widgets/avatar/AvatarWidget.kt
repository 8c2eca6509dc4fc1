/*
 * Shows a user's avatar image with either a verified mark or a text or image badge, driven by an
 * AvatarWidgetViewModel's LiveData. Each AvatarData emitted after bind() goes through setAvatar,
 * which sizes the badge and verified views from the public dp properties and starts the avatar
 * load. The load waits until the image view has a measured size, because that size picks which
 * avatar variant is fetched. Only the latest image request is tracked, and the previous one is
 * cleared before a new one starts. Taps on the avatar image call the bound view model's click().
 */
package uk.co.valroro.widgets.avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import app.lifecycle.ViewModelBinder
import app.image.ImageLoader
import app.image.loadPicture
import app.styling.appComponent

import avatar.AvatarData
import avatar.AvatarWidgetViewModel

import dimens.dpToPx


import uk.co.valroro.cvgnation.R

import com.bumptech.glide.request.target.ViewTarget
import androidx.core.view.ViewCompat

class AvatarWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ViewModelBinder<AvatarWidgetViewModel> {

    override var vm: AvatarWidgetViewModel? = null

    /**
     * These sizes are dp values converted with dpToPx on every setAvatar call, so changing them
     * takes effect on the next emission; badgeTextSize goes to setTextSize(Float), which reads it
     * as sp.
     */
    var verifiedMarkSize: Int = 20
    var badgeImageSize: Int = 12
    var badgeTextSize: Int = 12
    var badgePadding: Int = 1

    /**
     * Target of the most recent avatar load, kept so its request can be cleared before the next
     * load replaces it.
     */
    private var imageRequest: ViewTarget<ImageView, Drawable>? = null

    private val avatarObserver = Observer<AvatarData> { item ->
        onAvatarChanged(this, item)
    }

    /**
     * Must run before the findViewById initializers below, which run in declaration order and
     * would otherwise hit !! on null.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_avatar, this, true)
    }

    private val placeholder: Drawable = context.appComponent().shapeDrawable(ImageLoader.AvatarPlaceholder.POST.shape)

    private val verifiedMark: View = findViewById(R.id.verified_mark)!!
    private val badgeText: TextView = findViewById(R.id.badge)!!
    private val badgeImage: ImageView = findViewById(R.id.badgeImage)!!

    /**
     * The handler reads vm when tapped, so taps before bind or after unsubscribe do nothing.
     */
    private val verifiedContentImage: ImageView = findViewById<ImageView>(R.id.verified_content_image)!!.apply {
        setOnClickListener { avatar -> onAvatarClick(this@AvatarWidget, avatar) }
    }

    private val badgeContainer: ViewGroup = findViewById(R.id.badge_container)!!

    private fun setAvatar(avatarData: AvatarData) {
        loadImageWhenLaidOut(avatarData)

        // Container visibility follows badgeText only, while the image inside follows
        // badgeImageUrl.
        badgeContainer.visibility= if(avatarData.badgeText != null) VISIBLE else GONE
        badgeImage.visibility = if(avatarData.badgeImageUrl != null) VISIBLE else GONE

        badgeText.setTextSize(badgeTextSize.toFloat())
        // For example, badgeImageSize 12 becomes 12 dp in pixels, truncated to an Int.
        badgeImage.layoutParams.width= dpToPx(badgeImageSize).toInt()
        badgeImage.layoutParams.height= dpToPx(badgeImageSize).toInt()

        val padding = dpToPx(badgePadding).toInt()
        badgeContainer.setPadding(padding,padding,padding,padding)


        verifiedMark.layoutParams.width= dpToPx(verifiedMarkSize).toInt()
        verifiedMark.layoutParams.height= dpToPx(verifiedMarkSize).toInt()
        // The verified mark shows only for verified users without badge text, so a text badge
        // takes priority over the mark.
        verifiedMark.visibility = if(avatarData.isVerified && (avatarData.badgeText==null)) VISIBLE else GONE

        avatarData.badgeText?.let { badgeText.text = it }

        // The badge image is loaded with the app component's post_background colour.
        avatarData.badgeImageUrl?.let { badgeImageUrl ->
            badgeImageUrl.loadPicture(context, context.appComponent().getColor("post_background"), badgeImage)
        }
    }

    /**
     * Loading before measurement would pass a 0 by 0 size to bestByRatioAndSpec, so the load is
     * delayed until the view has a real size.
     */
    private fun loadImageWhenLaidOut(avatarData: AvatarData) {
        when {
            // already measured, just load.
            verifiedContentImage.measuredWidth != 0 && verifiedContentImage.measuredHeight != 0 ->
                loadImage(verifiedContentImage, avatarData)
            // laid out with no layout pending, load now.
            ViewCompat.isLaidOut(this) && !isLayoutRequested ->
                loadImage(verifiedContentImage, avatarData)
            // not laid out yet, load after the next layout.
            else ->
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            // Removed first so the deferred load runs once, on the first layout
                            // change only.
                            view.removeOnLayoutChangeListener(this)
                            loadImage(verifiedContentImage, avatarData)
                        }
                    })
        }
    }

    fun loadImage(imageView: ImageView, avatarData: AvatarData) {
        // url is null when there is no avatar or no variant matches; it is still passed to
        // ImageLoader together with the placeholder from AvatarData.
        val url = avatarData.avatar?.bestByRatioAndSpec(imageView.measuredWidth.toFloat(), imageView.measuredHeight.toFloat())?.baseUrl
        // Clearing the previous request stops an earlier, slower load from finishing into this
        // reused view after the new one.
        imageRequest?.getRequest()?.clear()
        imageRequest = ImageLoader.loadImage(url, imageView, avatarData.id.toLong(), avatarData.placeholder)
    }

    /**
     * Drops any earlier view model first, so only one LiveData feeds this widget.
     */
    override fun bind(owner: LifecycleOwner, viewModel: AvatarWidgetViewModel) {
        unsubscribe()
        viewModel.avatarLiveData.observe(owner, avatarObserver)
        vm = viewModel
    }

    override fun unsubscribe() {
        vm?.avatarLiveData?.removeObserver(avatarObserver)
        vm = null
    }

    private fun onAvatarClick(widget: AvatarWidget, view: View) {
        widget.vm?.click()
    }

    private fun onAvatarChanged(widget: AvatarWidget, item: AvatarData) {
        widget.setAvatar(item)
    }
}
