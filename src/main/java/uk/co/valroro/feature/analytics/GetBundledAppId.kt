package uk.co.valroro.feature.analytics

import fe.j_2
import kotlin.jvm.functions.Function0

/**
 * The value is wrapped because the app id may be absent.
 */
fun interface GetBundledAppId : Function0<j_2<String>>
