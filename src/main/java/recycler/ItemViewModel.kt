package recycler

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * An entry of an endless list; item() is the view model its row binds.
 */
interface ItemViewModel {
    fun item(): WithEntityId
}
