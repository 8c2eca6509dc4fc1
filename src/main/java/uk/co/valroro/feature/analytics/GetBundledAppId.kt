package uk.co.valroro.feature.analytics

import io.reactivex.Maybe
import kotlin.jvm.functions.Function0

/**
 * The value is wrapped because the app id may be absent.
 */
fun interface GetBundledAppId : Function0<Maybe<String>>
