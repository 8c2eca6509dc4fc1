/*
 * Gives subclasses a single entry point: every broadcast that reaches onReceive goes to
 * handleIntent unchanged, with the same context and intent.
 */
package app.nav

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A receiver that hands every broadcast it receives to [handleIntent].
 */
abstract class BroadcastReceiverBase : BroadcastReceiver() {

    abstract fun handleIntent(context: Context, intent: Intent)

    override fun onReceive(context: Context, intent: Intent) {
        handleIntent(context, intent)
    }
}
