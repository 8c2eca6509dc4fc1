/*
 * Supplies the app id as a Maybe, which may complete empty.
 */
package uk.co.valroro.feature.analytics

import kotlin.jvm.functions.Function0
import io.reactivex.Maybe

fun interface GetBundledAppId : Function0<Maybe<String>>
