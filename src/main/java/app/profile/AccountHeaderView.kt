/*
 * Shows one account's profile header and keeps it in step with an AccountViewModel through
 * LiveData. bind registers two observers that are reused across bindings. Account snapshots go to
 * setAccount, which sets visibility, animates the counts from the text shown to the new values and
 * rewires click listeners. It also queues a one-shot layout listener that loads the avatar at the
 * measured size, while imageData updates load through Glide. Click handlers and the overflow
 * popup's block, report and ignore entries reach the model only through the nullable vm, so they
 * do nothing once unsubscribed.
 */
package app.profile

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.daasuu.cat.CountAnimationTextView
import transition.ImageTransitions
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.friendaccount.ReportUserRequest
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.layout.DRelativeLayout
import uk.co.valroro.theme.widget.text.DTextView
import app.lifecycle.ViewModelBinder
import request.ImageRequestOptions
import app.dialog.showConfirmationDialog
import app.dialog.showInputDialog
import app.image.ImageLoader
import app.resources.ResourceIds
import view.findFragmentActivityFor
import media.ImageFile

/**
 * Implements ViewModelBinder so an owner can attach and detach an AccountViewModel, and the
 * JvmOverloads constructor also provides the two-argument form used for XML inflation.
 */
class AccountHeaderView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr), ViewModelBinder<AccountViewModel> {

    /**
     * Inflates the header into this view before any findViewById call can run, then sets the view
     * id to R.id.account_widget, replacing any id set by XML attributes.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_account_header, this, true)
        id = R.id.account_widget
    }

    /**
     * Null before bind and after unsubscribe, so every vm?. call in the click handlers is then a
     * no-op.
     */
    override var vm: AccountViewModel? = null

    /**
     * Kept as fields so unsubscribe removes exactly the instances bind registered.
     */
    private val accountObserver = Observer<AccountData> { onAccountChanged(it) }
    private val imageObserver = Observer<ImageFile> { onAvatarChanged(it) }

    override fun bind(owner: LifecycleOwner, vm: AccountViewModel) {
        // Detaches from any earlier model first, so that model stops driving this view; re-adding
        // the same observer instance to a LiveData under another lifecycle owner would otherwise
        // throw.
        unsubscribe()

        this.vm = vm
        vm.accountData.observe(owner, accountObserver)
        vm.imageData.observe(owner, imageObserver)
    }

    override fun unsubscribe() {
        vm?.accountData?.removeObserver(accountObserver)
        vm?.imageData?.removeObserver(imageObserver)
        vm = null
    }

  /**
   * Runs on every accountData emission, so listeners are set again each time to capture the newest
   * snapshot.
   */
  private fun setAccount(data: AccountData) {
        findViewById<AppCompatImageView>(ResourceIds.profileVerified)!!.visibility = if (data.profileVerifiedVisible) View.VISIBLE else View.GONE
        findViewById<DImageView>(ResourceIds.threeDots)!!.visibility = if (data.threeDotsVisible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(ResourceIds.profile_buttons_friend)!!.visibility = if (data.anyActionVisible) View.VISIBLE else View.GONE

        // Adds a new one-shot listener for each snapshot, and the avatar loads at the header's
        // next layout.
        addLayoutListener(data)

        // The count view's current text must parse as an integer or parseInt throws; it is the
        // start of the animation, e.g. text 12 and followedUsersCount 15 animates from 12 to 15,
        // while equal values skip animating and leave the text as it is.
        var actualFollowingCount = Integer.parseInt(findViewById<CountAnimationTextView>(ResourceIds.followingsCount)!!.text.toString())
        findViewById<CountAnimationTextView>(ResourceIds.followingsCount)!!.also {
            if (actualFollowingCount != data.followedUsersCount) {
                animateCountChange(it, actualFollowingCount, data.followedUsersCount)
            }
        }

        // Same steps for posts here, then followers.
        var actualPostsCount = Integer.parseInt(findViewById<CountAnimationTextView>(ResourceIds.postsCount)!!.text.toString())
        findViewById<CountAnimationTextView>(ResourceIds.postsCount)!!.also {
            if (actualPostsCount != data.postsCount) {
                animateCountChange(it, actualPostsCount, data.postsCount)
            }
        }

        var actualFollowersCount = Integer.parseInt(findViewById<CountAnimationTextView>(ResourceIds.followersCount)!!.text.toString())
        findViewById<CountAnimationTextView>(ResourceIds.followersCount)!!.also {
            if (actualFollowersCount != data.followersCount) {
                animateCountChange(it, actualFollowersCount, data.followersCount)
            }
        }

        findViewById<DTextView>(ResourceIds.displayName)!!.text = data.displayName
        findViewById<DImageView>(ResourceIds.profileImage)!!.setOnClickListener { onFollowersClick(it) }
        findViewById<LinearLayout>(ResourceIds.followingsButton)!!.setOnClickListener { onFollowingClick(it) }
        findViewById<LinearLayout>(ResourceIds.postsButton)!!.setOnClickListener { onPostsClick(it) }
        // The follow and overflow handlers capture this snapshot, so a click acts on the data last
        // rendered, not on the model's current value.
        findViewById<DImageView>(ResourceIds.threeDots)!!.setOnClickListener { onMoreClick(data, it) }
        findViewById<DRelativeLayout>(ResourceIds.primaryAction)!!.setOnClickListener { onPrimaryActionClick(it) }
        findViewById<DRelativeLayout>(ResourceIds.secondaryAction)!!.setOnClickListener { onSecondaryActionClick(it) }
        findViewById<DRelativeLayout>(ResourceIds.tertiaryAction)!!.setOnClickListener { onTertiaryActionClick(it) }
        findViewById<DRelativeLayout>(ResourceIds.quaternaryAction)!!.setOnClickListener { onQuaternaryActionClick(it) }
        findViewById<DRelativeLayout>(ResourceIds.followButton)!!.setOnClickListener { onFollowButtonClick(data, it) }

        findViewById<DRelativeLayout>(ResourceIds.messageButton)!!.setOnClickListener { onMessageClick(it) }
        findViewById<DRelativeLayout>(ResourceIds.messageButton)!!.visibility = if (data.sendMessageVisible) View.VISIBLE else View.GONE



        // Each action's visibility and clickability follow its flag, and these calls also hide any
        // spinner left by an earlier action click.
        setPrimaryActionEnabled(data.acceptRequestVisible)
        setSecondaryActionEnabled(data.addFriendVisible)
        setTertiaryActionEnabled(data.cancelRequestVisible)
        setQuaternaryActionEnabled(data.ignoreRequestVisible)

        // Hidden means button, label and spinner all gone; shown clears the spinner so a pending
        // follow click ends with this snapshot, and the label's selected state and text follow
        // followed.
        if (!data.followVisible) {
            findViewById<DRelativeLayout>(ResourceIds.followButton)!!.visibility = View.GONE
            findViewById<DTextView>(ResourceIds.followButtonText)!!.visibility = View.GONE
            findViewById<ProgressBar>(ResourceIds.followProgress)!!.visibility = View.GONE
        } else {
            findViewById<DRelativeLayout>(ResourceIds.followButton)!!.visibility = View.VISIBLE
            findViewById<ProgressBar>(ResourceIds.followProgress)!!.visibility = View.GONE
            findViewById<DTextView>(ResourceIds.followButtonText)!!.visibility = View.VISIBLE
            findViewById<DTextView>(ResourceIds.followButtonText)!!.isSelected = data.followed
            if (data.followed) {
                findViewById<DTextView>(ResourceIds.followButtonText)!!.setText(R.string.profile_following)
            } else {
                findViewById<DTextView>(ResourceIds.followButtonText)!!.setText(R.string.profile_follow)
            }
        }
    }

    private fun onAvatarChanged(image: ImageFile) {
        setBitmap(image)
    }

    /**
     * Null values, which setValue(null) would deliver, leave the header unchanged.
     */
    private fun onAccountChanged(account: AccountData?) {
        account?.let { setAccount(it) }
    }

    /**
     * Adapts the input dialog's (String, Boolean) result to a report request; the account is fixed
     * when the dialog opens, but host.vm is read on submit, so nothing is sent if the view was
     * unbound meanwhile.
     */
    internal class ReportDialogCallback(private val account: AccountData, private val host: AccountHeaderView) : Function2<String, Boolean, Unit> {
        private fun reportUser(reason: String, valid: Boolean) {
            val reportUserRequest = ReportUserRequest(account.id, reason, valid)
            host.vm?.reportUser(reportUserRequest)
        }

        override fun invoke(t1: String, t2: Boolean) {
            reportUser(t1, t2)
        }
    }

    /**
     * Returns silently when no model is bound, the model has no account yet, or no host activity
     * is found; the title, the message with the display name and the hint come from string
     * resources.
     */
    fun showReportDialog() {
        vm?.let {
            val currentAccount = it.accountData.value?: return
            val alertDialogFragment = findFragmentActivityFor()?: return
            val resources = context.resources
            val report = resources.getString(R.string.report)
            val text = resources.getString(R.string.report_user, currentAccount.displayName)
            val hint = resources.getString(R.string.post_report_text_hint)
            alertDialogFragment.showInputDialog(report, text, hint, ReportDialogCallback(currentAccount, this))
        }
    }

    /**
     * Dialog and button index are unused, and confirming only notifies the model.
     */
    private fun onBlockConfirmed(dialog: DialogInterface, which: Int) {
        vm?.onBlockConfirmed()
    }

    /**
     * Same guards as showReportDialog; only the positive button notifies the model.
     */
    fun showBlockDialog() {
        vm?.let {
            val currentAccount = it.accountData.value?: return
            val alertDialogFragment = findFragmentActivityFor()?: return
            val resources = context.resources
            val text = resources.getString(R.string.fm_block_user)
            val text1 = resources.getString(R.string.block_dialog_message, currentAccount.displayName)
            val unfollow = resources.getString(R.string.fm_profile_block_button)
            alertDialogFragment.showConfirmationDialog(text, text1, unfollow, positiveListener = { dialog, which -> onBlockConfirmed(dialog, which) })
        }
    }

    /**
     * Each popup handler starts its action and then dismisses the popup.
     */
    private fun onBlockClick(popupWindow: PopupWindow, view: View) {
        showBlockDialog()
        popupWindow.dismiss()
    }

    private fun onIgnoreClick(popupWindow: PopupWindow, view: View) {
        vm?.onIgnore()
        popupWindow.dismiss()
    }

    private fun onReportClick(popupWindow: PopupWindow, view: View) {
        showReportDialog()
        popupWindow.dismiss()
    }

    // Loads the avatar once the profile image has been measured.
    internal class AvatarLayoutListener(private val account: AccountData, private val host: AccountHeaderView) : View.OnLayoutChangeListener {

        /**
         * Removes itself first so it runs once per registration while later layouts keep firing.
         * The profile image's measured size picks the avatar version, and with no avatar, no
         * matching version or no baseUrl nothing loads.
         */
        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            view.removeOnLayoutChangeListener(this)

            val avatar = account.avatar
            if (avatar != null) {
                val imageFileVersion = avatar.bestByRatioAndSpec(host.findViewById<DImageView>(ResourceIds.profileImage)!!.measuredWidth.toFloat(), host.findViewById<DImageView>(ResourceIds.profileImage)!!.measuredHeight.toFloat())
                imageFileVersion?.let { it.baseUrl?.let { baseUrl -> ImageLoader.loadImage(baseUrl, host.findViewById<DImageView>(ResourceIds.profileImage)!!, account.id.toLong(), ImageLoader.AvatarPlaceholder.POST) } }
            }
        }
    }

    /**
     * Registered on the header, whose layout also lays out the profile image child, so its
     * measured size is known when the listener runs.
     */
    fun addLayoutListener(account: AccountData) {
        addOnLayoutChangeListener(AvatarLayoutListener(account, this))
    }

    /**
     * Builds a new focusable popup on each call.
     */
    @SuppressLint("InflateParams")
    fun showPopupMenu(view: View, isOversharer: Boolean) {
        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.popup_menu_friend, null)
        // measure(0, 0) is an unspecified spec, so measuredWidth is the content's own width, used
        // both as the popup width and as the offset below.
        popupView.measure(0, 0)

        val popupWindow = PopupWindow(popupView, popupView.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val blockButton = popupView.findViewById<View>(R.id.btn_block)!!
        blockButton.setOnClickListener { onBlockClick(popupWindow, it) }
        val reportButton = popupView.findViewById<View>(R.id.btn_report)!!
        reportButton.setOnClickListener { onReportClick(popupWindow, it) }
        val btnIgnoreMessages = popupView.findViewById<View>(R.id.btn_ignore)!!
        btnIgnoreMessages.setOnClickListener { onIgnoreClick(popupWindow, it) }
        // The ignore entry shows only when isOversharer is true, which onMoreClick takes from
        // ignoreMessagesVisible.
        btnIgnoreMessages.visibility = if (isOversharer) View.VISIBLE else View.GONE

        // Color.alpha of 0 is 0, so the popup background is fully transparent.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.alpha(0x00000000)))
        popupWindow.elevation = 20f
        // The negative x offset shifts the popup left by its own width, e.g. a width of 300 puts
        // its right edge at the anchor's left edge.
        popupWindow.showAsDropDown(view, -popupView.measuredWidth, 0)
    }

    private fun onMessageClick(v: View) {
        vm?.onMessage()
    }

    /**
     * Swaps the label for a spinner and leaves it there; only the next setAccount with
     * followVisible restores the label. The snapshot's followed flag picks which model call is
     * made.
     */
    private fun onFollowButtonClick(data: AccountData, v: View) {
        findViewById<DTextView>(ResourceIds.followButtonText)!!.visibility = View.INVISIBLE
        findViewById<ProgressBar>(ResourceIds.followProgress)!!.visibility = View.VISIBLE

        if (data.followed) {
            vm?.onFollow()
        } else {
            vm?.onUnfollow()
        }
    }

    private fun onMoreClick(data: AccountData, v: View) {
        showPopupMenu(v, data.ignoreMessagesVisible)
    }

    /**
     * Disables the button and shows its spinner before notifying the model, so repeated taps send
     * one call until setPrimaryActionEnabled restores it on the next snapshot; the other three
     * action handlers follow the same steps.
     */
    private fun onPrimaryActionClick(v: View) {
        findViewById<DRelativeLayout>(ResourceIds.primaryAction)!!.setClickable(false)
        findViewById<DTextView>(ResourceIds.primaryActionText)!!.visibility = View.INVISIBLE
        findViewById<ProgressBar>(ResourceIds.primaryActionProgress)!!.visibility = View.VISIBLE
        vm?.onPrimaryAction()
    }

    private fun onSecondaryActionClick(v: View) {
        findViewById<DRelativeLayout>(ResourceIds.secondaryAction)!!.setClickable(false)
        findViewById<DTextView>(ResourceIds.secondaryActionText)!!.visibility = View.INVISIBLE
        findViewById<ProgressBar>(ResourceIds.secondaryActionProgress)!!.visibility = View.VISIBLE
        vm?.onSecondaryAction()
    }

    private fun onTertiaryActionClick(v: View) {
        findViewById<DRelativeLayout>(ResourceIds.tertiaryAction)!!.setClickable(false)
        findViewById<DTextView>(ResourceIds.tertiaryActionText)!!.visibility = View.INVISIBLE
        findViewById<ProgressBar>(ResourceIds.tertiaryActionProgress)!!.visibility = View.VISIBLE
        vm?.onTertiaryAction()
    }

    private fun onQuaternaryActionClick(v: View) {
        findViewById<DRelativeLayout>(ResourceIds.quaternaryAction)!!.setClickable(false)
        findViewById<DTextView>(ResourceIds.quaternaryActionText)!!.visibility = View.INVISIBLE
        findViewById<ProgressBar>(ResourceIds.quaternaryActionProgress)!!.visibility = View.VISIBLE
        vm?.onQuaternaryAction()
    }

    private fun onFollowingClick(v: View) {
        vm?.onFollowingClicked()
    }

    private fun onPostsClick(v: View) {
        vm?.onPostsClicked()
    }

    private fun onFollowersClick(v: View) {
        vm?.onFollowersClicked()
    }

    /**
     * Loads the model's image into the same profile view the layout listener targets, using the
     * shared default request options and transition.
     */
    private fun setBitmap(image: ImageFile) {
        Glide
                .with(context)
                .load(image.source)
                .apply(ImageRequestOptions.defaultOptions())
                .transition(ImageTransitions.defaultTransition())
                .into(findViewById<DImageView>(ResourceIds.profileImage)!!)
    }

    /**
     * Clickability, button and label visibility follow isVisible together, and the spinner is
     * always hidden, which ends one started by onPrimaryActionClick; the other three setters do
     * the same for their views.
     */
    fun setPrimaryActionEnabled(isVisible: Boolean) {
        findViewById<DRelativeLayout>(ResourceIds.primaryAction)!!.setClickable(isVisible)
        findViewById<DRelativeLayout>(ResourceIds.primaryAction)!!.visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<DTextView>(ResourceIds.primaryActionText)!!.visibility = if (!isVisible) View.GONE else View.VISIBLE
        findViewById<ProgressBar>(ResourceIds.primaryActionProgress)!!.visibility = View.GONE
    }

    fun setSecondaryActionEnabled(isVisible: Boolean) {
        findViewById<DRelativeLayout>(ResourceIds.secondaryAction)!!.setClickable(isVisible)
        findViewById<DRelativeLayout>(ResourceIds.secondaryAction)!!.visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<DTextView>(ResourceIds.secondaryActionText)!!.visibility = if (!isVisible) View.GONE else View.VISIBLE
        findViewById<ProgressBar>(ResourceIds.secondaryActionProgress)!!.visibility = View.GONE
    }

    fun setTertiaryActionEnabled(isVisible: Boolean) {
        findViewById<DRelativeLayout>(ResourceIds.tertiaryAction)!!.setClickable(isVisible)
        findViewById<DRelativeLayout>(ResourceIds.tertiaryAction)!!.visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<DTextView>(ResourceIds.tertiaryActionText)!!.visibility = if (!isVisible) View.GONE else View.VISIBLE
        findViewById<ProgressBar>(ResourceIds.tertiaryActionProgress)!!.visibility = View.GONE
    }

    fun setQuaternaryActionEnabled(isVisible: Boolean) {
        findViewById<DRelativeLayout>(ResourceIds.quaternaryAction)!!.setClickable(isVisible)
        findViewById<DRelativeLayout>(ResourceIds.quaternaryAction)!!.visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<DTextView>(ResourceIds.quaternaryActionText)!!.visibility = if (!isVisible) View.GONE else View.VISIBLE
        findViewById<ProgressBar>(ResourceIds.quaternaryActionProgress)!!.visibility = View.GONE
    }

    /**
     * Posted to the view's queue, so the animation starts on a later main-thread turn, not inside
     * setAccount.
     */
    fun animateCountChange(view: CountAnimationTextView, from: Int, to: Int) {
        view.post { animateCount(view, from, to) }
    }

    private fun animateCount(view: CountAnimationTextView, from: Int, to: Int) {
        // Animates from the old displayed value to the new one over a duration of 1000.
        view.setAnimationDuration(1000).countAnimation(from, to)
    }
}
