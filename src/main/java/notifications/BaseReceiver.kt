/*
 * Injection happens in onReceive, through the Injector entry point on the application's component,
 * and repeats for every broadcast.
 */
package notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.EntryPoints

/**
 * The push receiver's injection base, as Hilt makes one for a receiver: each broadcast first has the
 * application's component fill the receiver's fields.
 */
abstract class BaseReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context, nothing is injected.
        context?.let { EntryPoints.get(it.applicationContext, Injector::class.java).inject(this) }
    }

    interface Injector {
        fun inject(receiver: BaseReceiver)
    }
}
