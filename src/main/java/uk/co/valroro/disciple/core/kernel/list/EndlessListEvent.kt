/*
 * Defines the events that drive an endless list: resetting, starting a load, delivering loaded
 * records, or reporting a failure.
 */
package uk.co.valroro.disciple.core.kernel.list

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

sealed class EndlessListEvent {
  object Reset: EndlessListEvent()
  object StartLoading: EndlessListEvent()

  data class Loaded<out T : WithEntityId>(val position: Int? = null, val records: List<T>) : EndlessListEvent()
  data class LoadedToBegginig<out T : WithEntityId>(val records: List<T>) : EndlessListEvent()
  data class Error(
      val errorCode: Int? = null,
      val errorMessage: String,
      val error: Throwable? = null
  ) : EndlessListEvent() {
    fun toBasicError(): BasicError {
      // A null errorCode falls back to -1, so Error(errorMessage = "timeout") yields
      // BasicError(-1, "timeout", null).
      return BasicError(errorCode ?: -1, errorMessage, error)
    }
  }
}
