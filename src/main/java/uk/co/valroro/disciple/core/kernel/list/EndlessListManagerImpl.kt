package uk.co.valroro.disciple.core.kernel.list

import gf.a_2
import gf.b_2
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * The list starts as NotReady with no records, and nextPage defaults to null.
 */
class EndlessListManagerImpl<T : WithEntityId>(
    override var nextPage: String? = null,
    override val publishList: b_2<EndlessList<T>> = b_2.K0(),
    override val list: a_2<EndlessList<T>> = a_2.L0(EndlessList.NotReady(emptyList()))
) : EndlessListManager<T>
