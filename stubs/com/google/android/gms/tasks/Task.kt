// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks), which comes
// with the Firebase SDK that is not on the class path: an already finished result and the
// listeners the app adds to it, called at once.
package com.google.android.gms.tasks

class Task<TResult> private constructor(private val result: TResult?, private val exception: Exception?) {

    /**
     * The listener runs before this returns, on the caller's thread; Play services posts it to the
     * main thread instead.
     */
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> = apply {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as TResult)
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> = apply {
        exception?.let { listener.onFailure(it) }
    }

    companion object {
        @JvmStatic
        fun <TResult> forResult(result: TResult): Task<TResult> = Task(result, null)

        @JvmStatic
        fun <TResult> forException(exception: Exception): Task<TResult> = Task(null, exception)
    }
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}
