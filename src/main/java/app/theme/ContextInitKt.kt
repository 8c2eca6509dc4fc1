package app.theme

import android.content.Context

@JvmOverloads
fun createContext(context: Context, init: de.f_2.a_2.() -> Unit = {}): Context {
    // Initialization runs before the wrapped context is created.
    ThemeInitializer.initialize(init)
    return de.g_2.c.a(context)
}
