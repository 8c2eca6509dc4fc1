/*
 * Passes the ViewPump builder block to ThemeInitializer, then returns the context wrapped so
 * inflation goes through ViewPump.
 */
package app.theme

import android.content.Context
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

@JvmOverloads
fun createContext(context: Context, init: ViewPump.Builder.() -> Unit = {}): Context {
    ThemeInitializer.initialize(init)
    return ViewPumpContextWrapper.wrap(context)
}
