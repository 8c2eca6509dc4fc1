/*
 * Function type mapping a String to a Single list of InAppProduct.
 */
package app.billing

import io.reactivex.Single

interface ProductQuery : (String) -> Single<List<InAppProduct>>
