/*
 * Represents a growing list as one of four states; every state carries the records held so far, so
 * they stay available while loading or after a failure.
 */
package uk.co.valroro.disciple.core.kernel.list

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

sealed class EndlessList<out T : WithEntityId> {
  abstract val list: List<T>

  class NotReady<out T : WithEntityId>(override val list: List<T>) : EndlessList<T>()
  class Loading<out T : WithEntityId>(override val list: List<T>) : EndlessList<T>()
  class Ready<out T : WithEntityId>(override val list: List<T>) : EndlessList<T>()
  /**
   * Only this state also carries an error.
   */
  class Error<out T : WithEntityId>(override val list: List<T>, val error: BasicError) : EndlessList<T>()
}
