/*
 * The card is a vertical stack built in code: a line of text, then an invite button. bind only
 * records the view model. The button's listener is set by startTracking and removed by
 * stopTracking, and it reads vm at tap time, so rebinding while tracked redirects taps without
 * restarting tracking.
 */
package invite

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelBinder
import uk.co.valroro.cvgnation.R

/**
 * The invite card of the activity feed. Taps on its button reach the bound view model only while
 * the card is tracked (between startTracking and stopTracking).
 */
class InviteFeedWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), ViewModelBinder<InviteWallWidgetViewModel> {

    override var vm: InviteWallWidgetViewModel? = null

    private val inviteButton = Button(context).apply { setText(R.string.invite_firends_fragment_title) }

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(TextView(context).apply { setText(R.string.invite_feed_text) })
        addView(inviteButton)
    }

    fun startTracking() {
        inviteButton.setOnClickListener { vm?.acceptInvite() }
    }

    fun stopTracking() {
        inviteButton.setOnClickListener(null)
    }

    override fun bind(owner: LifecycleOwner, viewModel: InviteWallWidgetViewModel) {
        vm = viewModel
    }

    /**
     * After this, a tap while the card is still tracked reaches no view model.
     */
    override fun unsubscribe() {
        vm = null
    }
}
