/*
 * Builds an AppWebViewContainer for this AppWebView from its view-tree lifecycle owner, its
 * hosting FragmentActivity and Hilt entry-point dependencies, then registers it as a lifecycle
 * observer. The view must already sit in an attached hierarchy, otherwise one of the lookups
 * throws.
 */
package webview

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.findViewTreeLifecycleOwner
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.EntryPoints
import uk.co.valroro.feature.webview.AppWebView
import uk.co.valroro.feature.webview.AppWebViewContainer
import uk.co.valroro.feature.webview.WebViewContainer

fun AppWebView.createAppWebViewContainer(
    webViewContainer: WebViewContainer,
    origins: Set<String> = setOf()
): AppWebViewContainer {
    // Throws if no lifecycle owner is found up the view tree, for example before the view is
    // attached.
    val owner = this.findViewTreeLifecycleOwner()
        ?: throw IllegalArgumentException("Failed to locate valid LifecycleOwner")
    // Unwraps Hilt's context wrappers to reach the hosting activity
    val activity = FragmentComponentManager.findActivity(context) as? FragmentActivity
        ?: throw IllegalArgumentException("WebView should be attached to activity")

    val dependencies = EntryPoints.get(activity, AppWebViewContainer.ContainerDependencies::class.java)

    val appWebViewContainer = AppWebViewContainer(
        activity,
        owner,
        webViewContainer,
        this,
        dependencies.openUrlAction,
        dependencies.enableImmersiveMode,
        origins
    )
    // Registering here ties the container to the owner's lifecycle events, so callers need not add
    // the observer themselves.
    owner.lifecycle.addObserver(appWebViewContainer)
    return appWebViewContainer
}
