/*
 * Always goes through the application context, so any Context works, including an activity's.
 */
package injection

import android.content.Context
import dagger.hilt.EntryPoints

/**
 * Looks up a dependencies interface on the application component.
 */
object ServiceLocator {
    fun <T> get(context: Context, type: Class<T>): T = EntryPoints.get(context.applicationContext, type)
}
