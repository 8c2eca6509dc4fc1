package uk.co.valroro.feature.analytics

import io.reactivex.Single
import kotlin.jvm.functions.Function0

/**
 * The user id is obtained through a wrapped value rather than returned directly.
 */
fun interface GetUserId : Function0<Single<String>>
