package app.billing

import io.reactivex.Single as u_2

/**
 * Maps a string argument to a single list of products.
 */
interface ProductQuery : (String) -> u_2<List<InAppProduct>>
