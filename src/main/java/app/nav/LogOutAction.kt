package app.nav

import android.content.Context
import androidx.annotation.PluralsRes

/**
 * Reads the app's strings for screens and helpers that have no context of their own.
 */
class LogOutAction(private val context: Context) {

    /**
     * The quantity is also the format argument, as in "%d songs".
     */
    fun getQuantityString(@PluralsRes id: Int, quantity: Int): String =
        context.resources.getQuantityString(id, quantity, quantity)
}
