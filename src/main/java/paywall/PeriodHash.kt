package paywall

import java.math.BigInteger
import java.time.Period

/**
 * Gets the period as an integer.
 *
 * Multiple calls with the equal [Period]s returns
 * the same integer.
 *
 * This is not generating a hashCode.
 *
 * Might overflow Int.MAX_VALUE.
 */
val Period.periodHash: Int
    get() = toString().toByteArray().let(::BigInteger).toInt()
