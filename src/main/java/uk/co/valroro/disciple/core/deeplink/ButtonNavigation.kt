/*
 * Routes a button's target string to a matching Android action. Web links open in an in-app web
 * view or through the external URL launcher, and mailto and tel links start system intents.
 * Anything else becomes deep-link arguments, which are handed to the fragment-scoped executor
 * together with a navigation bound to the hosting activity.
 */
package uk.co.valroro.disciple.core.deeplink

import navigation.NavigationAction
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import androidx.fragment.app.Fragment
import browser.showResultToast
import browser.UrlLauncher
import app.nav.AppNavigator
import app.nav.DeepLinkHandler
import uk.co.valroro.feature.webview.WebViewFragment
import app.ui.window.findNavController2

class ButtonNavigation(
    private val fragment: Fragment,
    private val navigationHandler: AppNavigator,
    @DeepLinkExecutor.FragmentScoped private val deepLinkExecutor: DeepLinkExecutor,
    private val deepLinkArgumentsFactory: DeepLinkArgumentsFactory,
    private val urlNavAction: UrlLauncher
) {

    // A missing uri is treated as a web link
    private fun getUriType(uri: String?): UriType {
        return when {
            uri == null ||
            uri?.startsWith("http:", true) == true ||
            uri?.startsWith("https:", true) == true -> UriType.web
            uri?.startsWith("mailto:", true) == true -> UriType.mail
            uri?.startsWith("tel:", true) == true -> UriType.tel
            else -> UriType.deeplink
        }
    }

    fun navigate(url: String, inApp: Boolean = false) {
        // requireActivity throws when the fragment is not attached, so navigate must only be
        // called while it is.
        val activity = fragment.requireActivity()

        when (getUriType(url)) {
            UriType.web -> {
                // When inApp is true, the URL goes to the app navigator's web view; otherwise the
                // launcher opens it and a toast reports the result.
                if (inApp) {
                    navigationHandler.openWebView(WebViewFragment.Args(url, !inApp))
                } else {
                    urlNavAction.openUrl(url).showResultToast(activity)
                }
            }

            UriType.mail -> {
                // A mail link that MailTo rejects does nothing; otherwise only the recipient is
                // kept, an empty body is added, and a chooser is shown.
                if (MailTo.isMailTo(url)) {
                    MailTo.parse(url).run {
                        val mailTo = "mailto:$to?body=${Uri.encode("")}"

                        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo))
                        activity.startActivity(Intent.createChooser(emailIntent, ""))
                    }
                }
            }

            UriType.tel -> {
                // ACTION_DIAL only fills in the dialer, so the user still places the call.
                activity.startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse(url)
                    )
                )
            }

            UriType.deeplink -> {
                // inApp becomes the shareable flag of the created arguments through the (url,
                // shareable) overload.
                val deeplink = deepLinkArgumentsFactory.create(url, inApp)
                // Button taps pass isDeepLink as false, with a navigation built from a
                // DeepLinkHandler on the activity's nav controller plus the app navigator.
                deepLinkExecutor.execute(
                    NavigationAction(
                        DeepLinkHandler.create(
                            activity,
                            activity.findNavController2()
                        ),
                        navigationHandler
                    ),
                    false,
                    deeplink
                )
            }
        }
    }

    enum class UriType {
        web, tel, mail, deeplink
    }
}
