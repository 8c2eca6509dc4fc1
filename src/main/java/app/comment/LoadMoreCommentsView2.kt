/*
 * Shows a tappable row that asks the bound LoadMoreViewModel to load more comments, swapping its
 * label for a progress bar while loading. bind stores the view model and subscribes two observers
 * to its LiveData for the owner's lifecycle. unsubscribe detaches them and drops the reference, so
 * taps do nothing before bind or after unsubscribe. Child views are looked up once and cached by
 * id.
 */
package app.comment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelBinder
import app.lifecycle.callbackObserver
import uk.co.valroro.cvgnation.R.id as ResourceIds
import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.text.DTextView
import view.setGone

class LoadMoreCommentsView2 @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<LoadMoreViewModel> {

    override var vm: LoadMoreViewModel? = null
    private val viewCache = mutableMapOf<Int, View>()

    init {
        // Full width, with the height taken from the inflated content.
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.load_more_comments, this, true)
        setOnClickListener {
            vm?.loadMore()
        }
    }

    /**
     * Held as fields so unsubscribe removes the same observer instances that bind registered,
     * which a freshly made observer would not match.
     */
    private val loaderVisible = callbackObserver(this::loaderVisibility)
    private val previousCount = callbackObserver(this::setCount)

    override fun bind(owner: LifecycleOwner, vm: LoadMoreViewModel) {
        this.vm = vm
        vm.loading.observe(owner, loaderVisible)
        vm.previousCount.observe(owner, previousCount)
    }

    override fun unsubscribe() {
        vm?.loading?.removeObserver(loaderVisible)
        vm?.previousCount?.removeObserver(previousCount)
        vm = null
    }

    private fun setCount(count: Int) {
        findCachedView<DTextView>(ResourceIds.view_previous_comments_button).text = context.getString(R.string.view_n_previous_comments, count.toString())
    }

    /**
     * The button and the progress bar get opposite flags, so they switch against each other on
     * each loading change.
     */
    fun loaderVisibility(loading: Boolean) {
        findCachedView<DTextView>(ResourceIds.view_previous_comments_button).setGone(loading)
        findCachedView<ProgressBar>(ResourceIds.view_previous_comments_button_progress).setGone(!loading)
    }

    // Looks a child view up once and keeps it by id
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        val cached = viewCache[id]
        return if (cached != null) cached as T
        else {
            val view = findViewById<T>(id)
            // Only found views are cached, so a missing id is looked up again on the next call.
            if (null != view) viewCache[id] = view
            view as T
        }
    }
}
