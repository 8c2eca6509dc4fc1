/*
 * Holds a request count in LiveData, seeded from the constructor, and passes actions to an
 * optional listener together with this model.
 */
package membership.requests

import androidx.lifecycle.MutableLiveData
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class RequestsViewModel (
    override val id: String = "WALL_REQUEST_MEMBERSHIP",
    private val listener: ActionListener? = null,
    count: Int
) : WithEntityId {

    private val countLiveData = MutableLiveData<Int>()

    fun getCountLiveData(): MutableLiveData<Int> {
        return countLiveData
    }

    init {
        countLiveData.value = count
    }

    fun performAction() {
        // Does nothing when no listener was supplied.
        listener?.onAction(this)
    }
}
