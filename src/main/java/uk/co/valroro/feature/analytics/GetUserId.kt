package uk.co.valroro.feature.analytics

import kotlin.jvm.functions.Function0
import io.reactivex.Single as u_2

/**
 * The user id is obtained through a wrapped value rather than returned directly.
 */
fun interface GetUserId : Function0<u_2<String>>
