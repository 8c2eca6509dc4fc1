/*
 * Builds a WebViewContainer for this WebView from its view-tree lifecycle owner, its hosting
 * ComponentActivity, an auth-header provider looked up through ServiceLocator and the process-wide
 * CookieManager, then registers it as a lifecycle observer.
 */
package webview

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.lifecycle.findViewTreeLifecycleOwner
import dagger.hilt.android.internal.managers.FragmentComponentManager
import injection.ServiceLocator
import uk.co.valroro.feature.mediapicker.PickMedia
import uk.co.valroro.feature.webview.WebViewContainer

fun WebView.createWebViewContainer(
    pickMedia: PickMedia,
): WebViewContainer {
    val owner = this.findViewTreeLifecycleOwner()
        ?: throw IllegalArgumentException("Failed to locate valid LifecycleOwner")
    // Unwraps Hilt's context wrappers to reach the hosting activity
    val activity = FragmentComponentManager.findActivity(context) as? ComponentActivity
        ?: throw IllegalArgumentException("WebView should be attached to activity")

    val appContext = context.applicationContext
    // The lookup is passed the application context rather than the activity.
    val dependencies = ServiceLocator.get(appContext, WebViewContainer.HasAuthHeaders::class.java)

    val webViewContainer = WebViewContainer(this, activity, pickMedia, dependencies.getAuthHeadersProvider(), CookieManager.getInstance())
    // Registering here ties the container to the owner's lifecycle events without further caller
    // setup.
    owner.lifecycle.addObserver(webViewContainer)
    return webViewContainer
}
