/*
 * Holds a nullable nextPage string and two subjects; the BehaviorSubject starts as an empty
 * NotReady state and replays its latest state to each new subscriber.
 */
package uk.co.valroro.disciple.core.kernel.list

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class EndlessListManagerImpl<T : WithEntityId>(
    override var nextPage: String? = null,
    override val publishList: PublishSubject<EndlessList<T>> = PublishSubject.create(),
    override val list: BehaviorSubject<EndlessList<T>> = BehaviorSubject.createDefault(EndlessList.NotReady(emptyList()))
) : EndlessListManager<T>
