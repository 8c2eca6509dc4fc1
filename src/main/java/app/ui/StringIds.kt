package app.ui

import uk.co.valroro.cvgnation.R

/**
 * Names the string resources of the paywall and billing screens.
 */
object StringIds {
    val defaultTitle = R.string.paywall_default_title
    val defaultCta = R.string.paywall_default_cta
}
