/*
 * Keeps one hidden flag: each answer sets it and then tells the listener, and reset clears it.
 */
package emaildigest

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * The card that offers a wall's member the email digest. Once they answer it is hidden, until it is
 * [reset] to be asked again.
 */
class EmailDigestWallWidgetVM(
    override val id: String = "WALL_EMAIL_DIGEST",
    private val listener: EmailDigestListener? = null
) : WithEntityId {

    /**
     * Held in this instance only, so a new view model starts visible.
     */
    private var hidden = false

    fun isHidden(): Boolean = hidden

    fun reset() {
        hidden = false
    }

    fun enable() = answer { listener?.onEnableClicked(this) }

    fun dismiss() = answer { listener?.onDismissClicked(this) }

    fun disable() = answer { listener?.onDisableClicked(this) }

    private fun answer(notify: () -> Unit) {
        hidden = true
        // Runs after hidden is set, so a listener that calls isHidden sees true.
        notify()
    }
}
