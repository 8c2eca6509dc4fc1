/*
 * A function from a Boolean to an RxJava Single that emits one Result.
 */
package app.result

import io.reactivex.Single
import kotlin.jvm.functions.Function1

interface ResultFunction : Function1<Boolean, Single<Result>>
