/*
 * Provides auth headers from stored login data, or an empty map when nothing is stored.
 */
package webview

import auth.TokenStorage

class LoginHeaderProvider(
    private val loginDataVault: TokenStorage
) : HeaderProvider {
    override fun getHeaders(): Map<String, String> {
        return loginDataVault.load()?.getAuthHeaders() ?: emptyMap()
    }
}
