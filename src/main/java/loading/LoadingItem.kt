package loading

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * The row at the end of a list while its next page loads.
 */
class LoadingItem(override val id: String = "LOADING_ITEM") : WithEntityId
