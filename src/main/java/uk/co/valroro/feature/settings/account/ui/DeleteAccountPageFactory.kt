/*
 * Builds the DeleteAccountPage model from a Paywall. The purchased plan and where it was bought
 * decide whether the page shows subscription-cancel instructions, shows the content-deletion
 * warning, and enables deletion. buildPage picks the case. Private builders make styled text from
 * string resources: two-line headers sized 16sp and 14sp, an HTML footer, and a tinted clickable
 * link to the plan's management URL.
 */
package uk.co.valroro.feature.settings.account.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.text.HtmlCompat
import app.account.delete.DeleteAccountPage
import app.account.delete.getEmailSupportText
import app.billing.EmptySource
import app.billing.Paywall
import app.billing.PurchasedOnAndroid
import app.billing.PurchasedOnWeb
import app.billing.UnknownSource
import app.theme.ColorRole
import strings.StringRes
import kotlin.math.roundToInt

/**
 * appName fills the placeholder in the footer string; context supplies strings and the tint
 * colour.
 */
class DeleteAccountPageFactory(private val context: Context, private val appName: CharSequence?) {

    /**
     * The Application serves as the context, and its getEmailSupportText result becomes appName.
     */
    constructor(app: Application) : this(context = app, appName = app.getEmailSupportText())

    fun buildPage(paywall: Paywall): DeleteAccountPage {
        // Only the first plan marked purchased counts. With none, deletion is enabled and only the
        // content warning is shown.
        val activePlan = paywall.plans.find { it.isPurchased }
        val contentInstructions = DeleteAccountPage.DeleteContentInstructions(
            warningText = buildWarningText(),
            acknowledgeText = buildHeaderText()
        )
        return when {
            activePlan == null -> DeleteAccountPage(
                subscriptionInstructions = null,
                deleteContentInstructions = contentInstructions,
                isEnableDeleteAccount = true
            )
            else -> when (val purchaseState = activePlan.purchaseState) {
                // isEnableDeleteAccount is not passed here, so the constructor's default applies.
                UnknownSource -> DeleteAccountPage(subscriptionInstructions = null, deleteContentInstructions = contentInstructions)
                is PurchasedOnWeb -> {
                    // A cancelled web purchase no longer blocks deletion. This return leaves
                    // buildPage directly with the same page as having no plan.
                    return if (purchaseState.isCancelled) DeleteAccountPage(
                        subscriptionInstructions = null,
                        deleteContentInstructions = contentInstructions,
                        isEnableDeleteAccount = true
                    )
                    else {
                        // An active web purchase gets instructions and a footer but no link and no
                        // content warning, and deletion stays disabled.
                        val subscriptionInstructions = DeleteAccountPage.SubscriptionInstructions(
                            header = buildInstructions(activePlan),
                            footerText = buildLegalText(),
                            ctaText = null
                        )
                        DeleteAccountPage(
                            subscriptionInstructions = subscriptionInstructions,
                            deleteContentInstructions = null,
                            isEnableDeleteAccount = false
                        )
                    }
                }
                is PurchasedOnAndroid -> {
                    return if (purchaseState.isCancelled) DeleteAccountPage(
                        subscriptionInstructions = null,
                        deleteContentInstructions = contentInstructions,
                        isEnableDeleteAccount = true
                    )
                    else {
                        // An active Android purchase keeps deletion enabled and adds a link to the
                        // plan's management URL beside the content warning.
                        val subscriptionInstructions = DeleteAccountPage.SubscriptionInstructions(
                            header = buildInstructions(activePlan),
                            footerText = buildLegalText(),
                            ctaText = createCta(activePlan)
                        )
                        DeleteAccountPage(
                            subscriptionInstructions = subscriptionInstructions,
                            deleteContentInstructions = contentInstructions,
                            isEnableDeleteAccount = true
                        )
                    }
                }
                // EmptySource shows instructions without a link while still allowing deletion.
                EmptySource -> DeleteAccountPage(
                    subscriptionInstructions = DeleteAccountPage.SubscriptionInstructions(
                        header = buildInstructions(activePlan),
                        footerText = buildLegalText(),
                        ctaText = null
                    ),
                    deleteContentInstructions = contentInstructions,
                    isEnableDeleteAccount = true
                )
            }
        }
    }

    /**
     * colorStart and start both equal 0 on the new builder, so the tint and the click span cover
     * exactly the CTA text.
     */
    private fun createCta(plan: Paywall.Plan): CharSequence {
        return SpannableStringBuilder().apply {
            val postTintColor = ColorRole.POST_TINT.colorInt(context)
            val colorSpan = ForegroundColorSpan(postTintColor)
            val colorStart = length
            val url = plan.manageSubscriptionUrl
            // Opens the subscription management page when the call to action is tapped
            val urlSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Uses the tapped view's context to open the URL read from the plan when the
                    // CTA was built.
                    widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
            val start = length
            append(context.getString(StringRes.DeleteAccount_CancelSubscription_CtaText))
            setSpan(urlSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Both spans are INCLUSIVE_EXCLUSIVE, so text inserted at the start inherits them
            // while text appended at the end does not.
            setSpan(colorSpan, colorStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    private fun buildLegalText(): CharSequence {
        // appName fills the string's argument, then the HTML in the result is parsed into spans in
        // compact mode.
        val source = context.getString(StringRes.DeleteAccount_DeleteSubscription_Footer, appName)
        return HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    private fun buildInstructions(plan: Paywall.Plan): CharSequence {
        return context.getString(StringRes.DeleteAccount_CancelSubscription_Instructions, plan.title)
    }

    /**
     * Pre-check header: a title at 16sp, an unstyled newline, then the description at 14sp.
     */
    private fun buildHeaderText(): CharSequence {
        return SpannableStringBuilder().apply {
            var span: Any = titleSpan()
            var start = length
            append(context.getString(StringRes.DeleteAccount_DeleteContent_PreCheckTitle))
            setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            append("\n")

            // A new span object is needed because setting the same instance again would move it
            // off the title.
            span = subtitleSpan()
            start = length
            append(context.getString(StringRes.DeleteAccount_DeleteContent_PreCheckDescription))
            setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Same layout as buildHeaderText with the post-check strings; the two spans are distinct
     * instances for the same reason.
     */
    private fun buildWarningText(): CharSequence {
        val titleSpan = titleSpan()
        val subtitleSpan = subtitleSpan()
        return SpannableStringBuilder().apply {
            var start = length
            append(context.getString(StringRes.DeleteAccount_DeleteContent_PostCheckTitle))
            setSpan(titleSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            append("\n")

            start = length
            append(context.getString(StringRes.DeleteAccount_DeleteContent_PostCheckDescription))
            setSpan(subtitleSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    private fun spToPx(px: Int): Float {
        // Scales by the system's scaledDensity, not the context's, so 14 with scaledDensity 2.0
        // gives 28.0.
        return px * Resources.getSystem().displayMetrics.scaledDensity
    }

    private fun subtitleSpan(): AbsoluteSizeSpan {
        // Rounded to whole pixels, e.g. 14 × 2.625 = 36.75 becomes 37.
        return AbsoluteSizeSpan(spToPx(14).roundToInt())
    }

    private fun titleSpan(): AbsoluteSizeSpan {
        return AbsoluteSizeSpan(spToPx(16).roundToInt())
    }
}
