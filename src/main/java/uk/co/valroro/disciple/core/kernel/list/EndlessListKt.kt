@file:JvmName("EndlessListKt")

package uk.co.valroro.disciple.core.kernel.list

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

// Passes an error state to onError and continues with the same records as ready.
fun <T : WithEntityId> EndlessList<T>.handleError(onError: (EndlessList.Error<T>) -> Unit): EndlessList<T> =
    when (this) {
      is EndlessList.Error -> {
        onError(this)
        // Returning Ready with the same records means calling this again on the result does not
        // report the error a second time.
        EndlessList.Ready(this.list)
      }
      else -> this
    }
