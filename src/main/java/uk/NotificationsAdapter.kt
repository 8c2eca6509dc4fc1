/*
 * Sectioned endless-list adapter for notifications that can show one optional prompt header above
 * the items. Item rows become NotificationViewHolder and header rows become
 * NotificationPromptViewHolder, with the callbacks passed through. Toggling the prompt edits
 * headerLayouts and then rebuilds the list from the current endlessList so the change appears.
 */
package uk

import android.view.View
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.activities.NotificationActivity

class NotificationsAdapter(
        private val onClick: (model: NotificationActivity, position: Int) -> Unit,
        private val notNow: () -> Unit,
        private val turnOn: () -> Unit) : SectionedEndlessListAdapter<NotificationActivity, Void>(
        itemLayout = R.layout.item_notification_activity) {

    override fun createCustomViewHolder(root: View, viewType: Int): BaseEndlessListViewHolder2<NotificationActivity, Void> =
            NotificationViewHolder(root, onClick)

    /**
     * Every header view type gets the prompt holder, so any layout in headerLayouts must contain
     * both prompt buttons.
     */
    override fun createHeaderViewHolder(root: View, viewType: Int): BaseEndlessListViewHolder2<NotificationActivity, Void> =
            NotificationPromptViewHolder(root, notNow, turnOn)

    fun removePromptHeader() {
        headerLayouts.clear()
        // Re-setting the same endlessList rebuilds the rows, so the header change shows without
        // new data.
        setList(endlessList)
    }

    fun addPromptHeader() {
        // Clearing first keeps at most one prompt header, even when this is called repeatedly.
        headerLayouts.clear()
        headerLayouts.add(R.layout.header_nc_prompt)
        setList(endlessList)
    }

    fun setPromptShown(show: Boolean) {
        if (show) addPromptHeader() else removePromptHeader()
    }
}
