/*
 * Looks up one redirect hop for a URL by asking the server for its Location header without
 * following it. resolveOriginalAsync runs resolveUrl in a Single on the IO scheduler, and
 * resolveUrl parses the string and hands it to resolveRedirect. Stored credentials go out as
 * request headers whenever TokenStorage returns a record. A 301 or 302 response yields the
 * Location URI. Any other code, or a caught URL, IO or URI syntax error, yields the original URI.
 */
package app.network.redirect

import auth.TokenStorage
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException

class RedirectResolver(private val loginDataVault: TokenStorage) {

  private fun resolveUrl(original: String): String {
    return resolveRedirect(URI.create(original)).toString()
  }

  fun resolveOriginalAsync(original: String): Single<String> {
    return Single.fromCallable { resolveUrl(original) }
      .subscribeOn(Schedulers.io())
  }

  fun resolveRedirect(original: URI): URI {
    try {
      val connection = original.toURL().openConnection() as HttpURLConnection
      loginDataVault.load()?.let {
        connection.setRequestProperty("X-Secret-Id", it.secretId)
        connection.setRequestProperty("X-Secret", it.secret)
      }
      // Following redirects here would make responseCode the final target's code, so no 301 or 302
      // would ever be seen.
      connection.instanceFollowRedirects = false
      connection.connect()

      val responseCode: Int = connection.responseCode
      if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
        val url = connection.getHeaderField("Location")
          .replace("Location: ", "")
        Timber.d(url)
        return URI(url)
      }
    } catch (e: MalformedURLException) {
      Timber.d(e.message)
    } catch (e: IOException) {
      Timber.d(e.message)
    } catch (e: URISyntaxException) {
      Timber.d(e.message)
    }
    return original
  }
}
