/*
 * Shows the onboarding walk-through web page and closes the host activity once the page signals it
 * is done. After the view is created, the server's walk-through page is loaded into the layout's
 * web view, and an event bus attached to that same WebView is observed for the view's lifetime.
 * Finish messages are parsed for a deep link that becomes the activity result. A parse failure is
 * logged and still finishes, but without a deep link.
 */
package app.onboarding

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import media.pickMultipleImages
import uk.co.valroro.cvgnation.R
import timber.log.Timber
import uk.co.valroro.feature.onboarding.ui.NativeWebViewEventBus
import webview.createAppWebViewContainer
import webview.createWebViewContainer

internal abstract class OnBoardingWebViewFragment : Fragment(R.layout.fragment_onboarding_walkthrough) {

    private val pickMedia = pickMultipleImages()

    @Inject
    lateinit var nativeWebViewEventBusFactory: NativeWebViewEventBus.BusFactory

    @Inject
    lateinit var serverUrl: String

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        view.findViewById<uk.co.valroro.feature.webview.AppWebView>(R.id.onboarding_walkthrough_app_web_view)!!
            .apply {
                val webView = webView
                createAppWebViewContainer(
                    webViewContainer = webView.createWebViewContainer(
                        pickMedia = pickMedia,
                    )
                ).loadUrl(url = "$serverUrl/webview/walkthrough")

                nativeWebViewEventBusFactory
                    .attach(webView = webView)
                    .liveEvents
                    .observe(viewLifecycleOwner) { event ->
                        Timber.d("WebMessageListener")

                        if (shouldHandleEvent(event)) {
                            FinishButtonDeeplink.fromEvent(event).fold(
                                onSuccess = { finishButtonDeeplink -> finishWithDeeplink(finishButtonDeeplink) },
                                onFailure = { error ->
                                    Timber.w(error, "Failed to parse deep link")
                                    finishWithDeeplink(null)
                                },
                            )
                        }
                    }
            }
    }

    /**
     * This is a substring match on the raw JSON, so the name appearing anywhere in the message
     * counts, and a message without data never does.
     */
    private fun shouldHandleEvent(event: NativeWebViewEventBus.Event) =
        event.message.data?.let { json -> json.contains(FINISH_EVENT_NAME) } ?: false

    private fun finishWithDeeplink(finishButtonDeeplink: FinishButtonDeeplink?) {
        // The result is set before finish() so the caller receives it, and a null deep link gives
        // RESULT_OK with no data intent.
        requireActivity().setResult(Activity.RESULT_OK, finishButtonDeeplink?.createResultIntent())
        requireActivity().finish()
    }

    private companion object {
        const val FINISH_EVENT_NAME = "webview-walkthrough-finish"
    }

    @AndroidEntryPoint
    class Default : BaseOnBoardingFragment()
}
