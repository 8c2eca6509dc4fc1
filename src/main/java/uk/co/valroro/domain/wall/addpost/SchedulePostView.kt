/*
 * Lets the user schedule a wall post. A picker sets a date, the view model stores it inside the
 * saved fragment arguments, and the schedule button, info row and menu icon redraw from that
 * stored value. The factory wraps the fragment's root view and registers the result on the view
 * lifecycle. ON_CREATE wires up the views and the observer, and ON_RESUME decides whether the
 * button is shown.
 */
package uk.co.valroro.domain.wall.addpost

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import kotlin.properties.Delegates
import ui.picker.DateTimePicker
import ui.picker.createDateTimePicker
import app.wall.formatScheduled
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import uk.co.valroro.cvgnation.R
import uk.co.valroro.lib.design.appbar.AppBarLayout

internal class SchedulePostView private constructor(
    private val rootView: View,
    private val viewModel: ScheduleViewModel,
    private val onDateChanged: () -> Unit,
    private val canSchedule: () -> Boolean
) : LifecycleEventObserver {

    /**
     * Both delegates throw if read before ON_CREATE assigns them. ON_RESUME can rely on them
     * because the lifecycle delivers ON_CREATE first.
     */
    private var scheduleButton by Delegates.notNull<ImageView>()
    private var dateTimePickerDialog by Delegates.notNull<DateTimePicker>()
    private var appBarLayout: AppBarLayout? = null

    /**
     * Null when the app bar is absent or its menu has no schedule item, and then menu updates are
     * skipped.
     */
    private val schedulePostItem: MenuItem?
        get() = appBarLayout?.toolBar?.menu?.findItem(R.id.schedule_post)

    private val selectedDateLiveData: LiveData<ZonedDateTime?>
        get() = viewModel.selectedDateLiveData

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            dateTimePickerDialog = rootView.createDateTimePicker()
            scheduleButton = rootView.requireViewById(R.id.schedule)
            val schedulePostInfo = rootView.requireViewById<View>(R.id.schedule_post_info)
            val scheduleCancel = rootView.requireViewById<View>(R.id.schedule_cancel)
            val scheduleInfo = rootView.requireViewById<TextView>(R.id.schedule_info)
            val scrollContent = rootView.requireViewById<View>(R.id.scroll_content)
            appBarLayout = rootView.findViewById(R.id.post_app_bar)
            // The button goes through submitDate, so onDateChanged fires.
            scheduleButton.setOnClickListener { dateTimePickerDialog.pickDateTime(::submitDate) }
            // Saving null clears the date, and the observer below then hides the info row.
            scheduleCancel.setOnClickListener { submitDate(null) }
            scheduleInfo.setOnClickListener { showDatePicker() }

            val scheduledAt: ZonedDateTime? = viewModel.args?.scheduledAt

            // These initial settings read the argument directly, so the screen is correct before
            // the LiveData first emits.
            schedulePostInfo.visibility = if (scheduledAt != null) View.VISIBLE else View.GONE
            schedulePostItem?.isVisible = scheduledAt != null
            if (scheduledAt != null) {
                // A vertical bias of 0 pins the info row to the top of its constraints, and
                // wrap-content lets the scroll area shrink to fit its content.
                val params = schedulePostInfo.layoutParams as ConstraintLayout.LayoutParams
                params.verticalBias = 0f
                schedulePostInfo.layoutParams = params

                val scrollContentParams = scrollContent.layoutParams as ViewGroup.LayoutParams
                scrollContentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                scrollContent.layoutParams = scrollContentParams
            }
            // With no date, the text is null and the row shows nothing.
            scheduleInfo.text = scheduledAt?.let {
                scheduleInfo.context.formatScheduled(it)
            }
            updateMenuIcon(scheduledAt)

            // This observer also keeps the mapped LiveData active, which keeps its value current
            // for isDateChanged.
            selectedDateLiveData.observe(source) { date ->
                schedulePostInfo.visibility = if (date != null) View.VISIBLE else View.GONE
                scheduleButton.setImageResource(getIconResource(date))
                scheduleInfo.text = date?.let {
                    scheduleInfo.context.formatScheduled(it)
                }
                updateMenuIcon(date)
            }
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // The check runs again on each resume, so a change in whether scheduling is allowed
            // takes effect when the user returns.
            val show = canSchedule()
            scheduleButton.setVisibility(if (show) View.VISIBLE else View.GONE)
        }
    }

    // Stores the picked date in the view model without calling onDateChanged.
    private fun showDatePicker() {
        dateTimePickerDialog.pickDateTime(viewModel::save)
    }

    /**
     * For example, a picked time of 10:30 is saved as 10:30 in the device's default zone, and then
     * the caller is notified.
     */
    private fun submitDate(date: LocalDateTime?) {
        viewModel.save(date)
        onDateChanged()
    }

    private fun updateMenuIcon(date: ZonedDateTime?) {
        // The listener is replaced on each update. The menu item always opens the picker without
        // notifying the caller.
        schedulePostItem?.let {
            it.icon = ContextCompat.getDrawable(rootView.context, getIconResource(date))
            it.setOnMenuItemClickListener {
                showDatePicker()
                true
            }
        }
    }

    fun hasDateChanged(): Boolean = viewModel.isDateChanged()

    /**
     * Unscheduled shows the schedule clock, and any set date shows the plain clock.
     */
    private fun getIconResource(date: ZonedDateTime?): Int {
        return if (date == null) R.drawable.ic_clock_schedule else R.drawable.ic_clock
    }

    class ScheduleViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
        val args: PostOnWallFragment.Args?
            get() = savedStateHandle.get<PostOnWallFragment.Args>("internal_args")
        /**
         * Captured once when the view model is created, so it keeps the opening date across
         * configuration changes.
         */
        val selectedDate: ZonedDateTime? = args?.scheduledAt
        val selectedDateLiveData: LiveData<ZonedDateTime?> =
            savedStateHandle.getLiveData<PostOnWallFragment.Args>("internal_args").map { it.scheduledAt }

        /**
         * True when the current date differs from the opening one, for example when a post that
         * opened unscheduled now has a date.
         */
        internal fun isDateChanged() = selectedDate != selectedDateLiveData.value
        internal fun save(date: LocalDateTime?) {
            val zonedDate = date?.atZone(ZoneId.systemDefault())
            // With no stored args, null is written back and no date is kept.
            val args = args?.copy(scheduledAt = zonedDate)
            savedStateHandle["internal_args"] = args
        }
    }

    companion object SchedulePostViewFactory {
        fun create(
            fragment: Fragment,
            onDateChanged: () -> Unit,
            canSchedule: () -> Boolean
        ): SchedulePostView {
            // requireView throws unless the fragment's view exists. Adding the observer replays
            // ON_CREATE at once if the view lifecycle is already past it.
            val viewModel: ScheduleViewModel by fragment.viewModels()
            val postView =
                SchedulePostView(fragment.requireView(), viewModel, onDateChanged, canSchedule)
            fragment.viewLifecycleOwner.lifecycle.addObserver(postView)
            return postView
        }
    }

}
