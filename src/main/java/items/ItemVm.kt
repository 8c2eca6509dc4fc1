/*
 * View model holding only an entity id, defaulting to "EMPTY_VM".
 */
package items

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class ItemVm(override val id: String = "EMPTY_VM"): WithEntityId
