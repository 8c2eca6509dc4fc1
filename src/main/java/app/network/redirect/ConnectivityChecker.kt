/*
 * Reports connectivity from ConnectivityManager's active network info. The injected instance
 * delegates to a static form that any caller holding a Context can use directly.
 */
package app.network.redirect

import android.content.Context
import android.net.ConnectivityManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Tells whether the device currently has a network that reaches the internet.
 */
class ConnectivityChecker @Inject constructor(
    @ApplicationContext private val context: Context
) {

    fun isConnected(): Boolean = isConnected(context)

    companion object {

        @JvmStatic
        fun isConnected(context: Context): Boolean {
            // Having no ConnectivityManager, or no active network, both count as offline.
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return false
            @Suppress("DEPRECATION")
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }
    }
}
