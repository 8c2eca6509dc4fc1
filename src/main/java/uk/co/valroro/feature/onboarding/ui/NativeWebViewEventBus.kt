/*
 * Delivers JavaScript messages from a WebView to native code as LiveData events. BusFactory.attach
 * checks that WEB_MESSAGE_LISTENER is supported, finds the view's lifecycle owner, and creates a
 * bus whose only allowed origin is serverUrl. It then adds the bus as an observer of that
 * lifecycle, which adds the listener on ON_CREATE and removes it on ON_DESTROY. Each message
 * becomes an Event carrying a reply proxy, so observers can answer the page.
 */
package uk.co.valroro.feature.onboarding.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebView
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat

class NativeWebViewEventBus private constructor(private val webView: WebView, private val allowedOrigin: String) :
    LifecycleEventObserver {
    /**
     * LiveData keeps only the latest value, so quick messages may replace one another before an
     * observer sees them.
     */
    private val events = MutableLiveData<Event>()
    val liveEvents: LiveData<Event> = events

    // Exposes a JS object to pages from the allowed origin and forwards their messages as events.
    @SuppressLint("RequiresFeature")
    private fun register(webView: WebView) {
        // Pages whose origin matches allowedOrigin see a JS object named nativeWebViewEventBus;
        // messages from any other origin are not delivered here.
        WebViewCompat.addWebMessageListener(
            webView,
            "nativeWebViewEventBus",
            setOf(allowedOrigin)
        ) { view: WebView, message: WebMessageCompat, sourceOrigin: Uri, isMainFrame: Boolean, replyProxy: JavaScriptReplyProxy ->
            events.value = Event(view, message, sourceOrigin, isMainFrame, replyProxy)
        }
    }

    @SuppressLint("RequiresFeature")
    private fun unregister(webView: WebView) {
        // Removal matches by name, so this string must stay the same as the one passed to
        // addWebMessageListener.
        WebViewCompat.removeWebMessageListener(webView, "nativeWebViewEventBus")
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            register(webView)
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            unregister(webView)
        }
    }

    class BusFactory(private val serverUrl: String) {
        fun attach(webView: WebView): NativeWebViewEventBus {
            // The SuppressLint on register and unregister relies on this check, which throws
            // instead of returning a bus.
            if (!WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                throw IllegalStateException("WEB_MESSAGE_LISTENER is not supported")
            }
            // Throws IllegalArgumentException when the view has no lifecycle owner in its view
            // tree, for example before it is attached.
            val owner =
                requireNotNull(webView.findViewTreeLifecycleOwner()) {
                    "Failed to locate LifecycleOwner. Make sure to add view to the Activity/View"
                }
            val bus = NativeWebViewEventBus(webView, serverUrl)
            // A new observer is brought up to the owner's current state, so ON_CREATE still
            // triggers register when attach runs after creation.
            owner.lifecycle.addObserver(bus)
            return bus
        }
    }

    data class Event(
        val view: WebView,
        val message: WebMessageCompat,
        val sourceOrigin: Uri,
        val isMainFrame: Boolean,
        val replyProxy: JavaScriptReplyProxy,
    )
}
