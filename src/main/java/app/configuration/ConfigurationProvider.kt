/*
 * Wraps a network configuration fetcher in a memoized function and exposes it as a
 * GetConfiguration that can also be invalidated. invoke and invalidate act on the same wrapped
 * function, so invalidating affects what later calls return.
 */
package app.configuration

import app.config.InvalidatableSupplier
import app.config.invalidateMemoized
import app.config.memoize
import io.reactivex.Single
import uk.co.valroro.feature.configuration.data.ConfigDto
import uk.co.valroro.feature.configuration.data.GetConfiguration
import uk.co.valroro.feature.configuration.data.NetworkGetConfiguration

object ConfigurationProvider {

  fun createConfiguration(impl: NetworkGetConfiguration): GetConfiguration {
        val cachedSupplier = impl.memoize()
        return InvalidatableConfigSupplier(cachedSupplier)
      }

  private class InvalidatableConfigSupplier(
      private val function: () -> Single<ConfigDto>
  ) : GetConfiguration,
        InvalidatableSupplier<ConfigDto>
  {
    override fun invalidate() {
      function.invalidateMemoized()
    }

    override fun invoke(): Single<ConfigDto> = function()
  }

}
