/*
 * Displays a "next comments" row that mirrors a LoadMoreCommentsVM. bind observes the model's
 * loading flag and count, a click calls loadMore, and unsubscribe removes both observers and drops
 * the model. The loading flag switches between the text button and a progress bar, and count
 * updates rewrite the button label.
 */
package app.comment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelBinder
import app.lifecycle.callbackObserver
import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.text.DTextView
import view.setGone

class LoadMoreCommentsView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<LoadMoreCommentsVM> {

    override var vm: LoadMoreCommentsVM? = null
    private val loaderObserver = callbackObserver(this::loaderVisibility)
    private val countObserver = callbackObserver(this::setCount)

    init {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.load_more_comments, this, true)
        // This label has no count. It stays until countLiveData delivers a value, which arrives
        // later because the model posts it asynchronously.
        findViewById<DTextView>(R.id.view_previous_comments_button)!!.text = context.getString(R.string.view_next_comments)
        // Taps made before bind, or after unsubscribe, do nothing because vm is null then.
        setOnClickListener { vm?.loadMore() }
    }

    private fun setCount(count: Int) {
        findViewById<DTextView>(R.id.view_previous_comments_button)!!.text = context.getString(R.string.view_next_comments, count.toString())
    }

    /**
     * The two views receive opposite flags, so while loading the button and the progress bar swap
     * visibility.
     */
    fun loaderVisibility(loading: Boolean) {
        findViewById<DTextView>(R.id.view_previous_comments_button)!!.setGone(loading)
        findViewById<ProgressBar>(R.id.view_previous_comments_button_progress)!!.setGone(!loading)
    }

    /**
     * Observers are tied to the owner's lifecycle. LiveData sends the current loading and count
     * values to them right away when the owner is active.
     */
    override fun bind(owner: LifecycleOwner, vm: LoadMoreCommentsVM) {
        this.vm = vm
        vm.loadingLiveData.observe(owner, loaderObserver)
        vm.countLiveData.observe(owner, countObserver)
    }

    /**
     * Observers are removed from the model currently held, so this must run before bind is called
     * with a different model.
     */
    override fun unsubscribe() {
        vm?.loadingLiveData?.removeObserver(loaderObserver)
        vm?.countLiveData?.removeObserver(countObserver)
        vm = null
    }
}
