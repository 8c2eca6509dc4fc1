/*
 * Defines the remote configuration fetch as a function returning a single DTO.
 */
package uk.co.valroro.feature.configuration.data

import io.reactivex.Single

interface GetConfiguration : () -> Single<ConfigDto>
