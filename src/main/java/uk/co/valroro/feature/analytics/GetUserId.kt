/*
 * Supplies the current user's id as a Single.
 */
package uk.co.valroro.feature.analytics

import kotlin.jvm.functions.Function0
import io.reactivex.Single

fun interface GetUserId : Function0<Single<String>>
