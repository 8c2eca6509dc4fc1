package uk.co.valroro.feature.analytics

import fe.u_2
import kotlin.jvm.functions.Function0

/**
 * The user id is obtained through a wrapped value rather than returned directly.
 */
fun interface GetUserId : Function0<u_2<String>>
