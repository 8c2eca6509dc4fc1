/*
 * Exposes R.string ids under shorter names: paywall defaults, one message for each kind of billing
 * failure, request timeout and status-code failure, plan titles and subtitles for year or month,
 * and in-app product texts.
 */
package app.ui

import uk.co.valroro.cvgnation.R

/**
 * Names the string resources of the paywall and billing screens.
 */
object StringIds {
    val defaultTitle = R.string.paywall_default_title
    val defaultCta = R.string.paywall_default_cta
    val billingUnavailable = R.string.billing_unavailable
    val billingDeveloperError = R.string.billing_developer_error
    val billingFatalError = R.string.billing_fatal_error
    val billingItemAlreadyOwned = R.string.billing_item_already_owned
    val billingItemNotOwned = R.string.billing_item_not_owned
    val billingItemUnavailable = R.string.billing_item_unavailable
    val billingUserCanceled = R.string.billing_user_canceled
    val requestTimeout = R.string.request_timeout
    val requestFailedWithCode = R.string.request_failed_with_code
    /**
     * These two map to the paywall's no-plans strings; the second is the variant with a support
     * email.
     */
    val forgotPasswordNoSupportEmail = R.string.paywall_no_plans_no_support_email
    val forgotPasswordSupportEmail = R.string.paywall_no_plans_support_email
    val titleYear = R.string.paywall_plan_title_year
    val titleMonth = R.string.paywall_plan_title_month
    val subtitlePeriodYear = R.string.paywall_plan_subtitle_year
    val subtitlePeriodMonth = R.string.paywall_plan_subtitle_month
    val productNotFound = R.string.iap_product_not_found
    val buyButtonText = R.string.iap_buy_button_text
}
