/*
 * Reports whether a throwable is an IOException, a type that also covers UnknownHostException.
 */
package app.network.redirect

import java.io.IOException
import java.net.UnknownHostException

fun Throwable.isNetworkException() =
  this is IOException || this is UnknownHostException
