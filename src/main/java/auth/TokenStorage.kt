/*
 * Contract for loading, saving and clearing the single stored authentication token.
 */
package auth

interface TokenStorage {

    fun load(): AuthenticationToken?

    fun save(authenticationToken: AuthenticationToken)

    fun clear()

}
