package session.network

/**
 * The session the backend creates on login, magic-link login or refresh; token holds its
 * credentials.
 */
data class SessionResponse(
        val token: AuthenticationTokenDto
)
