/*
 * Custom frame layout that inflates a membership-requests widget, shows the request count from a
 * bound RequestsViewModel and forwards review-button taps to it. bind drops any earlier
 * subscription, then observes the model's count LiveData under the given lifecycle owner. Each
 * count hides the layout at zero or below and formats the label. unsubscribe removes the observer
 * and clears the model, so the view can be rebound.
 */
package membership.requests

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import uk.co.valroro.cvgnation.R
import view.onClick
import app.lifecycle.ViewModelBinder

class RequestsView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<RequestsViewModel> {

    override var vm: RequestsViewModel? = null

    /**
     * Held as one instance so that removeObserver in unsubscribe finds the same observer that bind
     * registered.
     */
    private val countObserver = Observer<Int> { setContent(it) }

    init {
        LayoutInflater.from(context).inflate(
                R.layout.widget_group_request_membership,
                this,
                true)
    }

    /**
     * Declared after the inflating init block so these lookups find the inflated children, because
     * Kotlin runs property initializers and init blocks in source order.
     */
    private val requestsLayout: View = findViewById<View>(R.id.requestsLayout_v2)!!
    private val reviewButton: View = findViewById<View>(R.id.btnReviewRequests_v2)!!
    private val requestsLabel: TextView = findViewById<TextView>(R.id.requests_label_v2)!!

    init {
        reviewButton.onClick {
            vm?.performAction()
        }
    }

    private fun setContent(requestCount: Int) {
        requestsLayout.visibility = if (requestCount > 0) View.VISIBLE else View.GONE
        requestsLabel.text = context.getString(R.string.membership_requests_message, requestCount)
    }

    override fun bind(owner: LifecycleOwner, vm: RequestsViewModel) {
        unsubscribe()
        this.vm = vm
        this.vm?.getCountLiveData()?.let { it.observe(owner, countObserver) }
    }

    override fun unsubscribe() {
        vm?.getCountLiveData()?.let { it.removeObserver(countObserver) }
        vm = null
    }
}
