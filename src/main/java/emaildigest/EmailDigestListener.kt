/*
 * Callbacks for the three answers; each gets the card after it has marked itself hidden.
 */
package emaildigest

/**
 * Hears the member's answer on a wall's email digest card.
 */
interface EmailDigestListener {
    fun onEnableClicked(emailDigestWallWidgetVM: EmailDigestWallWidgetVM)

    fun onDismissClicked(emailDigestWallWidgetVM: EmailDigestWallWidgetVM)

    fun onDisableClicked(emailDigestWallWidgetVM: EmailDigestWallWidgetVM)
}
