/*
 * Returns a context localized by the application's LocaleManager, or the given context when there
 * is none.
 */
package locale

import android.content.Context

fun getLocalizedContext(context: Context): Context {
    val application = context.applicationContext as? LocalizedApplication
    return application?.localeManager?.createLocalizedContext(context) ?: context
}
