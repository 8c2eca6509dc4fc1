package app.billing

import fe.u_2

/**
 * Maps a string argument to a single list of products.
 */
interface ProductQuery : (String) -> u_2<List<InAppProduct>>
