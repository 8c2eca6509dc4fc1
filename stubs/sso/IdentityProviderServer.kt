/*
 * Stand-in for the OpenID Connect identity provider (the sign-in service) that the configuration's
 * openid_connect names and the app's SSO sign-in (uk.co.valroro.feature.sso, through AppAuth) talks to,
 * which can't be had here. An in-memory HTTPS server on a loopback port, with a self-signed certificate
 * for 127.0.0.1 made when it starts, that keeps its users and the apps (clients) it signs in for, and
 * serves the discovery document, an authorization endpoint that signs the browser's user in (HTTP Basic,
 * as a browser answers a sign-in prompt) and redirects back to the client with a one-use code, a token
 * endpoint that trades the code (checking the client, redirect URI and PKCE verifier) for an access token,
 * and a userinfo endpoint that tells whose an access token is. AppAuth only talks HTTPS, so the process
 * that runs the app trusts the server's certificate through [trustInThisProcess]. Its keys and TLS come from the
 * first security provider that serves them when it is made (under Robolectric, Conscrypt, in a test's body).
 */
package stubs.sso

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class IdentityProviderServer(private val port: Int = 0) {

    private class User(val id: Long, val email: String, val password: String, val name: String)
    private class Grant(val user: User, val clientId: String, val redirectUri: String, val challenge: String?, val method: String?, val scope: String?)

    private val random = SecureRandom()
    private val lock = Any()
    private var server: HttpsServer? = null
    private val keys: KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private val certificate: X509Certificate = selfSignedCertificate(keys)
    private val users = LinkedHashMap<String, User>()
    private val clients = HashMap<String, String>()
    private val codes = HashMap<String, Grant>()
    private val accessTokens = HashMap<String, User>()

    fun start(): IdentityProviderServer = apply {
        check(server == null) { "already started" }
        val keyStore = KeyStore.getInstance("PKCS12").apply { load(null); setKeyEntry("idp", keys.private, PASSWORD, arrayOf(certificate)) }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keyStore, PASSWORD) }.keyManagers
        val context = SSLContext.getInstance("TLS").apply { init(keyManagers, null, random) }
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            httpsConfigurator = HttpsConfigurator(context)
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** host:port, as the configuration's openid_connect "host" names it. */
    val host: String
        get() = "127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    /** Makes this process's HTTPS connections (HttpsURLConnection's default, which AppAuth uses) trust this server's certificate. */
    fun trustInThisProcess() {
        val trusted = KeyStore.getInstance("PKCS12").apply { load(null); setCertificateEntry("idp", certificate) }
        val trustManagers = TrustManagerFactory.getInstance("PKIX").apply { init(trusted) }.trustManagers
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, trustManagers, random) }.socketFactory)
    }

    /** Adds a user who signs in with the email and password. */
    fun addUser(email: String, password: String, name: String = email.substringBefore('@')) = synchronized(lock) {
        users[email.lowercase()] = User(users.size + 1L, email, password, name)
    }

    /** Lets the app [clientId] sign its users in, redirecting back to [redirectUri]. */
    fun addClient(clientId: String, redirectUri: String) = synchronized(lock) { clients[clientId] = redirectUri }

    /** Forgets every user, code and access token (the clients stay). */
    fun reset() = synchronized(lock) { users.clear(); codes.clear(); accessTokens.clear() }

    // ---- HTTP ----

    private class Reply(val status: Int, val body: String, val headers: Map<String, String> = emptyMap())

    private fun handle(exchange: HttpExchange) {
        val reply = synchronized(lock) {
            val query = parseForm(exchange.requestURI.rawQuery)
            val form = if (exchange.requestMethod == "POST") parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8)) else emptyMap()
            val issuer = "https://$host"
            when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
                "GET /.well-known/openid-configuration" -> json(200, JsonObject().apply {
                    addProperty("issuer", issuer)
                    addProperty("authorization_endpoint", "$issuer/authorize")
                    addProperty("token_endpoint", "$issuer/token")
                    addProperty("userinfo_endpoint", "$issuer/userinfo")
                    addProperty("jwks_uri", "$issuer/jwks")
                    add("response_types_supported", list("code"))
                    add("subject_types_supported", list("public"))
                    add("id_token_signing_alg_values_supported", list("ES256"))
                    add("scopes_supported", list("openid", "email", "profile"))
                    add("code_challenge_methods_supported", list("S256", "plain"))
                })
                "GET /jwks" -> json(200, JsonObject().apply { add("keys", list()) })
                "GET /authorize" -> authorize(query, exchange.requestHeaders.getFirst("Authorization"))
                "POST /token" -> token(form)
                "GET /userinfo" -> accessTokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
                    ?.let { user -> json(200, JsonObject().apply {
                        // Email and name are given whatever scope the token was granted, while a
                        // provider gives only the claims that the granted scopes ask for.
                        addProperty("sub", user.id.toString()); addProperty("email", user.email); addProperty("name", user.name)
                    }) }
                    ?: Reply(401, "", mapOf("WWW-Authenticate" to "Bearer error=\"invalid_token\""))
                else -> Reply(404, "not found")
            }
        }
        reply.headers.forEach { (key, value) -> exchange.responseHeaders.add(key, value) }
        if (reply.body.startsWith("{")) exchange.responseHeaders.add("Content-Type", "application/json")
        val bytes = reply.body.toByteArray()
        if (System.getProperty("backend.log") != null) System.err.println("identity provider: ${exchange.requestMethod} ${exchange.requestURI.path} -> ${reply.status}")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    /** Signs in the user the browser names (HTTP Basic) and redirects back to the client with a code, or with the error. */
    private fun authorize(query: Map<String, String>, authorization: String?): Reply {
        val clientId = query["client_id"]
        val redirectUri = query["redirect_uri"]
        if (clientId == null || clients[clientId] == null || clients[clientId] != redirectUri) return Reply(400, "unknown client or redirect_uri")
        fun back(vararg parameters: Pair<String, String?>) = Reply(302, "", mapOf("Location" to redirectUri + (if ('?' in redirectUri!!) "&" else "?") +
            (parameters.toList() + ("state" to query["state"])).filter { it.second != null }.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }))
        if (query["response_type"] != "code") return back("error" to "unsupported_response_type")
        // Parameters such as prompt, max_age and response_mode are ignored, whereas a provider
        // honours them, e.g. prompt=none gets error=login_required rather than a sign-in prompt.
        val credentials = authorization?.takeIf { it.startsWith("Basic ") }
            ?.let { String(Base64.getDecoder().decode(it.removePrefix("Basic ").trim())) }
        val user = credentials?.let { users[it.substringBefore(':').lowercase()] }?.takeIf { it.password == credentials.substringAfter(':') }
            ?: return Reply(401, "sign in to continue", mapOf("WWW-Authenticate" to "Basic realm=\"$host\""))
        val code = newSecret()
        codes[code] = Grant(user, clientId, redirectUri!!, query["code_challenge"], query["code_challenge_method"], query["scope"])
        return back("code" to code)
    }

    /** Trades a code for an access token, for the client it was given to, with its redirect URI and PKCE verifier. */
    private fun token(form: Map<String, String>): Reply {
        if (form["grant_type"] != "authorization_code") return oauthError("unsupported_grant_type")
        val grant = codes.remove(form["code"]) ?: return oauthError("invalid_grant")
        val verifier = form["code_verifier"]
        val verified = when {
            grant.challenge == null -> true
            verifier == null -> false
            grant.method == "S256" -> Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())) == grant.challenge
            else -> verifier == grant.challenge
        }
        if (grant.clientId != form["client_id"] || grant.redirectUri != form["redirect_uri"] || !verified) return oauthError("invalid_grant")
        val accessToken = newSecret()
        // The access token is kept with no time limit and works at /userinfo until reset, though
        // the reply says expires_in 3600. A provider rejects it once that time has passed.
        accessTokens[accessToken] = grant.user
        // No id_token comes back, even when the scope holds openid, whereas an OpenID Connect
        // provider's token response for such a request always carries one.
        return json(200, JsonObject().apply {
            addProperty("access_token", accessToken); addProperty("token_type", "Bearer"); addProperty("expires_in", 3600)
            grant.scope?.let { addProperty("scope", it) }
        })
    }

    private fun oauthError(error: String) = json(400, JsonObject().apply { addProperty("error", error) })

    private fun json(status: Int, body: JsonObject) = Reply(status, body.toString())

    private fun list(vararg values: String) = com.google.gson.JsonArray().apply { values.forEach { add(it) } }

    private fun newSecret(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also { random.nextBytes(it) })

    private fun parseForm(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    // ---- the certificate ----

    /** A self-signed X.509 certificate for 127.0.0.1 (its subject alternative name, which HTTPS clients check), valid for a year. */
    private fun selfSignedCertificate(keys: KeyPair): X509Certificate {
        val algorithm = der(0x30, der(0x06, bytes(0x2A, 0x86, 0x48, 0xCE, 0x3D, 0x04, 0x03, 0x02)))   // ecdsa-with-SHA256
        val name = der(0x30, der(0x31, der(0x30, der(0x06, bytes(0x55, 0x04, 0x03)), der(0x0C, "127.0.0.1".toByteArray()))))
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        fun time(at: ZonedDateTime) = der(0x17, DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").format(at).toByteArray())
        val serial = ByteArray(8).also { random.nextBytes(it); it[0] = (it[0].toInt() and 0x7F or 0x01).toByte() }
        val alternativeName = der(0x30, der(0x06, bytes(0x55, 0x1D, 0x11)), der(0x04, der(0x30, der(0x87, bytes(127, 0, 0, 1)))))
        val signed = der(0x30, der(0xA0, der(0x02, bytes(2))), der(0x02, serial), algorithm, name,
            der(0x30, time(now.minusDays(1)), time(now.plusYears(1))), name, keys.public.encoded, der(0xA3, der(0x30, alternativeName)))
        val signature = Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(signed); sign() }
        val encoded = der(0x30, signed, algorithm, der(0x03, bytes(0) + signature))
        return CertificateFactory.getInstance("X.509").generateCertificate(encoded.inputStream()) as X509Certificate
    }

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /** One DER element: its tag, its length (in the fewest bytes) and the [parts] one after another. */
    private fun der(tag: Int, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0), ByteArray::plus)
        val length = when {
            body.size < 0x80 -> bytes(body.size)
            body.size < 0x100 -> bytes(0x81, body.size)
            else -> bytes(0x82, body.size shr 8, body.size and 0xFF)
        }
        return bytes(tag) + length + body
    }

    companion object {
        private val PASSWORD = "idp".toCharArray()
    }
}
