package uk.co.valroro.disciple.core.kernel.list

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * The state of a paged list: the cursor of the next page, the latest list, and a stream of published lists.
 */
interface EndlessListManager<T : WithEntityId> {
    var nextPage: String?
    val publishList: PublishSubject<EndlessList<T>>
    val list: BehaviorSubject<EndlessList<T>>
}
