/*
 * init must run before context is read; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package network

import android.content.Context

/**
 * Holds the application context from which network error messages are read.
 */
object NetworkMessages {
    lateinit var context: Context
        private set

    fun init(context: Context) {
        // Only the application context is kept, so this object holds no activity alive.
        this.context = context.applicationContext
    }
}
