package app.nav

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * Reads the app's strings for screens and helpers that have no context of their own.
 */
class LogOutAction(private val context: Context) {

    /**
     * The quantity is also the format argument, as in "%d songs".
     */
    fun getQuantityString(@PluralsRes id: Int, quantity: Int): String =
        context.resources.getQuantityString(id, quantity, quantity)

    /** The plural for [quantity], or the string [zero] when there are none, as in "Comment" for no comments. */
    fun getPluralString(@PluralsRes id: Int, quantity: Int, @StringRes zero: Int): String =
        if (quantity == 0) context.getString(zero) else getQuantityString(id, quantity)
}
