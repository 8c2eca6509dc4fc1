package uk.co.valroro.feature.configuration.data

import io.reactivex.Single as u_2

/**
 * Function type so callers can invoke an instance directly, as getConfiguration().
 */
interface GetConfiguration : () -> u_2<ConfigDto>
