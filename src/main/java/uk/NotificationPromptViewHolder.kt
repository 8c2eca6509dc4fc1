/*
 * Header row for the notifications list that asks the user to turn notifications on. Its two
 * buttons call the callbacks given by the adapter: one to dismiss, one to open settings.
 */
package uk

import android.view.View
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.activities.NotificationActivity

class NotificationPromptViewHolder(private val root: View,
                                   private val notNow: () -> Unit,
                                   private val turnOn: () -> Unit
) : BaseEndlessListViewHolder2<NotificationActivity, Void>(root) {

    private val btnNotNow: View by lazy { root.findViewById<View>(R.id.btn_not_now)!! }
    private val btnOpenSettings: View by lazy { root.findViewById<View>(R.id.btn_turn_on)!! }

    /**
     * Touching the lazy views here resolves them at construction, so a layout without either id
     * fails at once on the non-null assertion.
     */
    init {
        btnNotNow.setOnClickListener { notNow() }
        btnOpenSettings.setOnClickListener { turnOn() }
    }
}
