package view

/**
 * Do nothing
 */
object NoOpAction: Function0<Unit> {

    override fun invoke() {
    }
}
