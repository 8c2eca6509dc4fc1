/*
 * Shows a post author's name, publish date, optional group name, sponsored marker and up to three
 * badges, all driven by an AuthorViewModel's LiveData. bind() drops any earlier view model,
 * observes authorLiveData with one reused observer and passes the nested avatar view model to the
 * embedded AvatarWidget. Each AuthorData it emits is written into the views by setAuthor. Taps on
 * the name and group label go to whichever view model is bound at tap time, and do nothing when
 * none is.
 */
package uk.co.valroro.widgets.author

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import app.lifecycle.ViewModelBinder

import author.AuthorData
import author.AuthorViewModel
import author.applyBadges


import uk.co.valroro.cvgnation.R
import uk.co.valroro.widgets.avatar.AvatarWidget

/**
 * Widget showing a post author's name, date, group and badges.
 */
class AuthorWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr),
    ViewModelBinder<AuthorViewModel> {

    override var vm: AuthorViewModel? = null

    /**
     * Kept in a field so unsubscribe can pass this same instance to removeObserver; a new lambda
     * there would not match it.
     */
    private val authorObserver = Observer<AuthorData> { author -> onAuthorChanged(this, author) }

    /**
     * Init blocks and property initializers run in declaration order, so this inflation must come
     * before the findViewById fields below or their !! would throw.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_author, this, true)
    }

    private val dateText: TextView = findViewById(R.id.statusitem_datetext)!!
    private val groupNameText: TextView = findViewById(R.id.statusitem_group_name)!!
    private val sponsoredView: View = findViewById(R.id.statusitem_sponsored)!!
    private val toView: View = findViewById(R.id.statusitem_to)!!
    private val fanNameText: TextView = findViewById(R.id.post_fan_name)!!
    private val avatarWidget: AvatarWidget = findViewById(R.id.post_fan_avatar)!!

    init {
        fanNameText.setOnClickListener { onFanNameClick(this, it) }
        groupNameText.setOnClickListener { onGroupNameClick(this, it) }
    }

    /**
     * A null AuthorData leaves every view unchanged.
     */
    private fun setAuthor(authorData: AuthorData?) {
        authorData?.let { author ->
            this.fanNameText.text = author.name
            this.dateText.text = author.publishedIn

            // With a group name, the label and its linking view show only for non-sponsored posts;
            // with no group name both are always hidden.
            author.groupName?.let {
                groupNameText.text = author.groupName
                groupNameText.visibility = if (author.sponsored == true) GONE else VISIBLE
                toView.visibility = if (author.sponsored == true) GONE else VISIBLE
            } ?: run {
                groupNameText.visibility = GONE
                toView.visibility = GONE
            }

            // Sponsored posts swap the date for the sponsored marker; a null sponsored flag counts
            // as not sponsored.
            this.dateText.visibility = if (author.sponsored == true) GONE else VISIBLE
            this.sponsoredView.visibility = if (author.sponsored == true) VISIBLE else GONE

            // Badges are applied only when badgesEnabled, and at most the first three, e.g. five
            // badges give the first three at size 11f.
            author.badges.takeIf { author.badgesEnabled }?.take(3)?.also {
                this.fanNameText.applyBadges(it, 11f)
            }
        }
    }

    /**
     * Unsubscribing first means a rebind to a new view model leaves no observer on the old
     * LiveData.
     */
    override fun bind(owner: LifecycleOwner, viewModel: AuthorViewModel) {
        unsubscribe()
        vm = viewModel
        vm?.authorLiveData?.observe(owner, authorObserver)

        avatarWidget.bind(owner,viewModel.avatarWidget)
    }

    /**
     * Also detaches the child avatar widget, so one call clears both subscriptions.
     */
    override fun unsubscribe() {
        vm?.authorLiveData?.removeObserver(authorObserver)
        avatarWidget.unsubscribe()
        vm = null
    }

    // Here come click handlers
    private fun onFanNameClick(author: AuthorWidget, it: View) {
        author.vm?.refreshAvatar()    }

    private fun onGroupNameClick(author: AuthorWidget, it: View) {
        author.vm?.notifyListener()
    }

    private fun onAuthorChanged(author: AuthorWidget, authorData: AuthorData?) {
        author.setAuthor(authorData)
    }
}
