/*
 * Stand-in for the app's REST backend (the server behind the Retrofit services in
 * uk.co.valroro.disciple.backend.service and the configuration, startup and paywall APIs), which
 * can't be had here. An in-memory HTTP server on a loopback port that keeps accounts, sessions,
 * magic-link codes, password-reset requests and device tokens, the archive's folders and files and
 * the in-app products on sale with their store product ids and the products each account owns, and serves the configuration, startup and paywall JSON it is given. Keys are snake_case, as the app's Gson
 * (LOWER_CASE_WITH_UNDERSCORES) reads them; errors are {"errors":{"field":"message"}} as BasicError
 * reads them. The session token is sent back by the app in the X-Secret-Id and X-Secret headers.
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

class BackendServer(private val port: Int = 0) {

    data class SessionToken(val secretId: String, val secret: String, val refreshToken: String, val expires: String)
    data class DeviceToken(val accountId: Long?, val registrationId: String?, val distribution: String?, val token: String?)

    private class Account(val id: Long, var email: String, var password: String, val fields: JsonObject)
    private class Session(val token: SessionToken, val accountId: Long)
    private class Reply(val status: Int, val body: JsonElement?, val content: ByteArray? = null)

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val random = SecureRandom()
    private val lock = Any()
    private var server: HttpServer? = null
    private var nextId = 1L
    private val accounts = LinkedHashMap<Long, Account>()
    private val sessions = HashMap<String, Session>()
    private val magicCodes = HashMap<String, Long>()
    private val recordedDeviceTokens = ArrayList<DeviceToken>()
    private val recordedPasswordResets = ArrayList<String>()
    private var configuration: JsonObject = defaultConfiguration()
    private var startup: JsonObject = JsonObject()
    private var paywall: JsonObject = obj("plans" to emptyList<Any>())
    private val groups = ArrayList<Pair<JsonObject, MutableSet<Long>>>()
    private class ArchiveFolder(val json: JsonObject, val parentId: Long?, val tag: String?) {
        val files = ArrayList<JsonObject>()
    }
    private val archiveFolders = LinkedHashMap<Long, ArchiveFolder>()
    private val ownedProducts = HashMap<Long, MutableSet<String>>()
    private val productSkus = HashMap<String, Map<String, Boolean>>()
    private val archiveContents = HashMap<Long, ByteArray>()

    // ---- API for tests and the start command ----

    fun start(): BackendServer = apply {
        check(server == null) { "already started" }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}/"

    /** Adds an account; [fields] are further account JSON keys (e.g. "role", "verified"). Returns its id. */
    fun seedAccount(
        email: String,
        password: String,
        displayName: String = email.substringBefore('@'),
        onboardingCompleted: Boolean = true,
        emailConfirmed: Boolean = true,
        fields: Map<String, Any?> = emptyMap()
    ): Long = synchronized(lock) {
        val account = newAccount(email, password, null, null)
        account.fields.addProperty("display_name", displayName)
        account.fields.addProperty("onboarding_completed", onboardingCompleted)
        account.fields.addProperty("email_confirmed", emailConfirmed)
        fields.forEach { (key, value) -> account.fields.add(key, gson.toJsonTree(value)) }
        account.id
    }

    /** Signs the account in without the app, as POST /api/v1/sessions would. */
    fun openSession(email: String): SessionToken = synchronized(lock) {
        newSession(checkNotNull(findAccount(email)) { "no account $email" }).token
    }

    fun setConfiguration(json: String) = synchronized(lock) { configuration = JsonParser.parseString(json).asJsonObject }
    fun setStartup(json: String) = synchronized(lock) { startup = JsonParser.parseString(json).asJsonObject }
    /** Forgets every account, session, group and setting given so far. */
    fun reset() = synchronized(lock) {
        accounts.clear(); sessions.clear(); magicCodes.clear(); groups.clear(); archiveFolders.clear(); ownedProducts.clear(); archiveContents.clear(); productSkus.clear()
        recordedDeviceTokens.clear(); recordedPasswordResets.clear()
        configuration = defaultConfiguration(); startup = JsonObject(); paywall = obj("plans" to emptyList<Any>())
    }

    /** Adds a group (its JSON as GET /api/v2/account/groups lists it) with the ids of its members. */
    fun addGroup(json: String, vararg memberIds: Long) = synchronized(lock) { groups += JsonParser.parseString(json).asJsonObject to memberIds.toMutableSet() }

    /**
     * Adds an archive folder (its JSON as GET /api/v1/archive_folders/{id} serves it, without "id"),
     * inside [parentId] or at the top, found by [tag] too when given. Returns its id.
     */
    fun addArchiveFolder(json: String, parentId: Long? = null, tag: String? = null): Long = synchronized(lock) {
        require(parentId == null || archiveFolders.containsKey(parentId)) { "no archive folder $parentId" }
        val id = nextId++
        val folder = JsonParser.parseString(json).asJsonObject.apply { addProperty("id", id); addProperty("file_type", "Folder") }
        archiveFolders[id] = ArchiveFolder(folder, parentId, tag)
        id
    }

    /**
     * Adds a file (its JSON as the folder's file list serves it, without "id") to an archive folder.
     * With [content] the server also serves the file's bytes, at the "file.file_url" it then lists
     * for a file that names none. Returns its id.
     */
    fun addArchiveFile(folderId: Long, json: String, content: ByteArray? = null): Long = synchronized(lock) {
        val folder = checkNotNull(archiveFolders[folderId]) { "no archive folder $folderId" }
        val id = nextId++
        content?.let { archiveContents[id] = it }
        folder.files += JsonParser.parseString(json).asJsonObject.apply {
            addProperty("id", id)
            getAsJsonObject("file")?.takeUnless { it.has("id") }?.addProperty("id", id)
        }
        id
    }

    /** Records that the account owns the in-app product, as GET /api/v1/purser/owned_products lists it. */
    fun grantProduct(email: String, productName: String) = synchronized(lock) {
        ownedProducts.getOrPut(checkNotNull(findAccount(email)) { "no account $email" }.id) { LinkedHashSet() } += productName
    }

    /**
     * Sells the in-app product on Android through the given store product ids (each mapped to whether it is
     * consumable), as GET /api/v1/purser/products/{name}/android_products lists them.
     */
    fun addProduct(productName: String, androidProducts: Map<String, Boolean>) = synchronized(lock) {
        productSkus[productName] = LinkedHashMap(androidProducts)
    }

    fun setPaywall(json: String) = synchronized(lock) { paywall = JsonParser.parseString(json).asJsonObject }

    /** The account as GET /api/v1/account serves it, or null. */
    fun account(email: String): JsonObject? = synchronized(lock) { findAccount(email)?.let { accountJson(it) } }

    fun isSessionValid(secretId: String): Boolean = synchronized(lock) { sessions.containsKey(secretId) }

    /** The last magic-link code issued for the email and not yet used. */
    fun magicCode(email: String): String? = synchronized(lock) {
        val id = findAccount(email)?.id
        magicCodes.entries.lastOrNull { it.value == id }?.key
    }

    val deviceTokens: List<DeviceToken> get() = synchronized(lock) { recordedDeviceTokens.toList() }
    val passwordResets: List<String> get() = synchronized(lock) { recordedPasswordResets.toList() }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val method = exchange.requestMethod
            val path = exchange.requestURI.path.trimEnd('/')
            val query = parseQuery(exchange.requestURI.rawQuery)
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
            val bodyObject = if (body.isJsonObject) body.asJsonObject else JsonObject()
            synchronized(lock) {
                val caller = sessionOf(exchange)?.let { accounts[it.accountId] }
                route(method, path, query, bodyObject, exchange, caller)
            }
        } catch (e: JsonParseException) {
            error(400, "body", "is not valid JSON")
        } catch (e: IllegalStateException) {
            error(400, "body", "has a field of the wrong type")
        }
        val bytes = reply.content ?: reply.body?.let { gson.toJson(it).toByteArray(Charsets.UTF_8) }
        if (reply.content != null) exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        else if (bytes != null) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }

    private fun route(
        method: String, path: String, query: Map<String, String>, body: JsonObject,
        exchange: HttpExchange, caller: Account?
    ): Reply {
        val refresh = Regex("/api/v1/sessions/([^/]+)/refresh").matchEntire(path)
        return when {
            method == "POST" && path == "/api/v1/accounts" -> register(body)
            method == "POST" && path == "/api/v1/sessions" -> login(body)
            method == "POST" && refresh != null -> refresh(refresh.groupValues[1], query)
            method == "DELETE" && path == "/api/v1/session" -> logout(exchange, query)
            method == "POST" && path == "/api/v1/passwords" -> {
                recordedPasswordResets.add(body.string("email") ?: "")
                Reply(201, JsonObject())
            }
            method == "POST" && path == "/api/v2/magic_links" -> magicLink(body)
            method == "POST" && path == "/api/v2/magic_sessions" -> magicSession(body)
            method == "GET" && path == "/api/v1/configuration" -> Reply(200, configuration)
            method == "GET" && path == "/api/v1/startup" -> Reply(200, startupFor(caller))
            method == "GET" && path == "/api/v2/paywall" -> Reply(200, paywall)
            method == "POST" && path == "/api/v1/device_tokens" -> {
                recordedDeviceTokens.add(DeviceToken(caller?.id, body.string("registration_id"),
                    body.string("distribution"), body.string("token")))
                Reply(201, JsonObject())
            }
            method == "GET" && (path.startsWith("/api/v1/archive_folders/") || path == "/api/v2/files") ->
                archiveRoute(path, query, exchange)
            method == "GET" && path == "/api/v1/purser/owned_products" ->
                Reply(200, obj("products" to ownedProducts[caller?.id].orEmpty().map { obj("name" to it) }))
            method == "GET" && path.matches(Regex("/api/v1/purser/products/[^/]+/android_products")) -> {
                val name = path.split('/')[5]
                productSkus[name]?.let { skus ->
                    Reply(200, obj("name" to name, "android_products" to skus.map { obj("product_id" to it.key, "consumable" to it.value) }))
                } ?: error(404, "product", "not found")
            }
            method == "GET" && path.startsWith("/api/v1/videos/") -> video(path.removePrefix("/api/v1/videos/"), exchange)
            method in setOf("GET", "HEAD") && path.matches(Regex("/api/v1/archive_files/\\d+/content")) ->
                archiveContents[path.split('/')[4].toLong()]?.let { Reply(200, null, it.takeIf { method == "GET" }) } ?: error(404, "file", "not found")
            method in setOf("GET", "PUT", "PATCH", "POST") && (path == "/api/v1/account" || path.startsWith("/api/v2/account/")) ->
                if (caller == null) error(401, "session", "is invalid") else accountRoute(method, path, body, caller)
            else -> error(404, "path", "$method $path not found")
        }
    }

    private fun accountRoute(method: String, path: String, body: JsonObject, account: Account): Reply = when {
        method == "GET" && path == "/api/v1/account" -> Reply(200, obj("user" to accountJson(account)))
        method == "PUT" && path == "/api/v1/account" -> {
            val email = body.string("email")
            if (email != null && email != account.email && (findAccount(email) != null || !email.contains('@'))) {
                error(422, "email", if (findAccount(email) != null) "has already been taken" else "is invalid")
            } else {
                email?.let { account.email = it }
                for (key in listOf("display_name", "sex", "born_at", "location", "onboarding_completed")) {
                    body.get(key)?.takeUnless { it.isJsonNull }?.let { account.fields.add(key, it) }
                }
                Reply(200, obj("user" to accountJson(account)))
            }
        }
        method == "PATCH" && path == "/api/v2/account/legal_document_agreement" -> {
            val agreed = account.fields.getAsJsonObject("agreed_legal")
            body.int("accepted_privacy_policy_version")?.let { agreed.addProperty("privacy_policy_version", it) }
            body.int("accepted_terms_and_conditions_version")?.let { agreed.addProperty("terms_conditions_version", it) }
            Reply(200, obj("user" to accountJson(account)))
        }
        method == "GET" && path == "/api/v2/account/groups" ->
            Reply(200, obj("groups" to groups.filter { account.id in it.second }.map { it.first }))
        method == "GET" && path == "/api/v2/account/available_groups" ->
            Reply(200, obj("groups" to groups.filter { account.id !in it.second }.map { it.first }))
        method == "POST" && path == "/api/v2/account/complete_onboarding" -> {
            account.fields.addProperty("onboarding_completed", true)
            Reply(200, obj("user" to accountJson(account)))
        }
        else -> error(404, "path", "$method $path not found")
    }

    // ---- archive ----

    private fun archiveRoute(path: String, query: Map<String, String>, exchange: HttpExchange): Reply {
        val tagged = Regex("/api/v1/archive_folders/tagged/([^/]+)").matchEntire(path)
        val folderPath = Regex("/api/v1/archive_folders/(\\d+)(/folders|/files)?").matchEntire(path)
        return when {
            path == "/api/v2/files" -> {
                val words = query["query"].orEmpty().trim()
                val found = archiveFolders.values.flatMap { it.files }
                    .filter { words.isNotEmpty() && it.string("name").orEmpty().contains(words, ignoreCase = true) }
                page(found, "files", path, query, exchange)
            }
            tagged != null -> {
                val tag = URLDecoder.decode(tagged.groupValues[1], "UTF-8")
                val folder = archiveFolders.values.firstOrNull { it.tag == tag } ?: return error(404, "folder", "not found")
                Reply(200, obj("folder" to folderJson(folder)))
            }
            folderPath != null -> {
                val id = folderPath.groupValues[1].toLong()
                val folder = archiveFolders[id] ?: return error(404, "folder", "not found")
                when (folderPath.groupValues[2]) {
                    "/folders" -> Reply(200, obj("folders" to archiveFolders.values.filter { it.parentId == id }.map { folderJson(it) }, "meta" to obj("next" to null)))
                    "/files" -> {
                        val type = query["asset_type"]
                        page(folder.files.filter { type == null || it.string("file_type") == type }, "files", path, query, exchange)
                    }
                    else -> Reply(200, obj("folder" to folderJson(folder)))
                }
            }
            else -> error(404, "path", "GET $path not found")
        }
    }

    /** One page of [items] under [key]; "meta.next" is the address of the next page, or null on the last. */
    private fun page(items: List<JsonObject>, key: String, path: String, query: Map<String, String>, exchange: HttpExchange): Reply {
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val from = (page - 1) * ARCHIVE_PAGE_SIZE
        val next = if (from + ARCHIVE_PAGE_SIZE < items.size) {
            val others = query.filterKeys { it != "page" }.entries.joinToString("") { "&${it.key}=${java.net.URLEncoder.encode(it.value, "UTF-8")}" }
            "http://${exchange.requestHeaders.getFirst("Host")}$path?page=${page + 1}$others"
        } else null
        val host = exchange.requestHeaders.getFirst("Host")
        val listed = items.drop(from).take(ARCHIVE_PAGE_SIZE).map { item ->
            val id = item.get("id").asLong
            if (!archiveContents.containsKey(id) || item.getAsJsonObject("file")?.has("file_url") == true) item
            else item.deepCopy().apply {
                val file = getAsJsonObject("file") ?: JsonObject().also { add("file", it); it.addProperty("id", id) }
                file.addProperty("file_url", "http://$host/api/v1/archive_files/$id/content")
            }
        }
        return Reply(200, obj(key to listed, "meta" to obj("next" to next, "total_count" to items.size)))
    }

    private fun folderJson(folder: ArchiveFolder): JsonObject = folder.json.deepCopy().apply {
        val id = get("id").asLong
        addProperty("has_nested_folders", archiveFolders.values.any { it.parentId == id })
    }

    /** A video file of the archive: answered, like the real backend, with a redirect to where the video is. */
    private fun video(id: String, exchange: HttpExchange): Reply {
        val file = archiveFolders.values.flatMap { it.files }.map { it.getAsJsonObject("file") }
            .firstOrNull { it != null && it.get("id")?.asString == id }
        val url = file?.string("file_url") ?: return error(404, "video", "not found")
        exchange.responseHeaders.add("Location", url)
        return Reply(302, null)
    }

    // ---- accounts and sessions ----

    private fun register(body: JsonObject): Reply {
        val email = body.string("email")?.trim() ?: ""
        val password = body.string("password") ?: ""
        val minLength = configuration.getAsJsonObject("password_validations")?.int("min_length") ?: 6
        return when {
            !email.contains('@') -> error(422, "email", "is invalid")
            findAccount(email) != null -> error(422, "email", "has already been taken")
            password.length < minLength -> error(422, "password", "is too short (minimum is $minLength characters)")
            else -> {
                val account = newAccount(email, password, body.int("accepted_privacy_policy_version"),
                    body.int("accepted_terms_and_conditions_version"))
                Reply(201, obj("user" to accountJson(account)))
            }
        }
    }

    private fun login(body: JsonObject): Reply {
        val account = findAccount(body.string("email") ?: "")
        return if (account == null || account.password != body.string("password")) {
            error(401, "email", "or password is invalid")
        } else {
            Reply(201, sessionJson(newSession(account)))
        }
    }

    private fun refresh(secretId: String, query: Map<String, String>): Reply {
        val old = sessions[secretId]
        if (old == null || old.token.secret != query["secret"] || old.token.refreshToken != query["refresh_token"]) {
            return error(403, "session", "cannot be refreshed")
        }
        sessions.remove(secretId)
        return Reply(201, sessionJson(newSession(accounts.getValue(old.accountId))))
    }

    private fun logout(exchange: HttpExchange, query: Map<String, String>): Reply {
        val session = sessionOf(exchange) ?: return error(401, "session", "is invalid")
        sessions.remove(session.token.secretId)
        query["registration_id"]?.let { id -> recordedDeviceTokens.removeAll { it.registrationId == id } }
        return Reply(204, null)
    }

    private fun magicLink(body: JsonObject): Reply {
        val account = findAccount(body.string("email") ?: "") ?: return error(422, "email", "is not registered")
        val code = (100000 + random.nextInt(900000)).toString()
        magicCodes[code] = account.id
        return Reply(201, JsonObject())
    }

    private fun magicSession(body: JsonObject): Reply {
        val accountId = magicCodes.remove(body.string("code") ?: "") ?: return error(422, "code", "is invalid")
        return Reply(201, sessionJson(newSession(accounts.getValue(accountId))))
    }

    private fun newAccount(email: String, password: String, privacyVersion: Int?, termsVersion: Int?): Account {
        val fields = obj(
            "display_name" to email.substringBefore('@'), "relationship" to "self", "role" to "user",
            "can_push" to true, "accessible_walls" to emptyList<String>(), "verified" to false,
            "email_confirmation_required" to false, "email_confirmed" to false, "followed" to false,
            "followable" to false, "friends_count" to 0, "followers_count" to 0, "followed_users_count" to 0,
            "posts_count" to 0, "custom_user_values" to emptyList<Any>(), "trial_taken" to false,
            "agreed_legal" to obj("privacy_policy_version" to (privacyVersion ?: 0), "terms_conditions_version" to (termsVersion ?: 0)),
            "onboarding_completed" to false, "subscription_status" to "free"
        )
        return Account(nextId++, email, password, fields).also { accounts[it.id] = it }
    }

    private fun newSession(account: Account): Session {
        val token = SessionToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
            UUID.randomUUID().toString(), Instant.now().plus(30, ChronoUnit.DAYS).toString())
        return Session(token, account.id).also { sessions[token.secretId] = it }
    }

    private fun sessionOf(exchange: HttpExchange): Session? {
        val session = sessions[exchange.requestHeaders.getFirst("X-Secret-Id") ?: return null] ?: return null
        return session.takeIf { exchange.requestHeaders.getFirst("X-Secret") == it.token.secret }
    }

    private fun findAccount(email: String): Account? = accounts.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun accountJson(account: Account): JsonObject = account.fields.deepCopy().apply {
        addProperty("id", account.id)
        addProperty("email", account.email)
    }

    private fun sessionJson(session: Session): JsonObject = obj(
        "token" to obj("secret_id" to session.token.secretId, "secret" to session.token.secret,
            "refresh_token" to session.token.refreshToken, "expires" to session.token.expires),
        "user" to accountJson(accounts.getValue(session.accountId))
    )

    /** Startup built from the signed-in account, with the keys given through setStartup laid over it. */
    private fun startupFor(account: Account?): JsonObject = obj(
        "user" to account?.let { obj("id" to it.id, "onboarding_completed" to it.fields.get("onboarding_completed")) },
        "walkthrough_completed" to false, "unread_post_counts" to JsonObject(), "owned_products" to emptyList<Any>(),
        "owned_subscriptions" to emptyList<Any>(), "owned_web_subscriptions" to emptyList<Any>(),
        "on_hold_android_subscription_purchases" to emptyList<Any>(), "updates_channel" to null,
        "can_stream" to false, "is_artist" to false, "friend_requests_count" to 0,
        "new_activities_total_count" to 0, "unread_messages_count" to 0
    ).apply { startup.entrySet().forEach { (key, value) -> add(key, value) } }

    // ---- JSON helpers ----

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        pairs.forEach { (key, value) -> add(key, value as? JsonElement ?: value?.let { gson.toJsonTree(it) } ?: JsonNull.INSTANCE) }
    }

    private fun JsonObject.string(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

    private fun error(status: Int, field: String, message: String) = Reply(status, obj("errors" to obj(field to message)))

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun defaultConfiguration(): JsonObject = obj(
        "app_name" to "Community", "artist_short_name" to "Artist", "artist_long_name" to "Artist",
        "subscriptions_enabled" to false, "forced_trial_enabled" to false, "premium_authorisation_enabled" to false,
        "livestream_premium_required" to false, "login_using_magic_links" to false,
        "email_confirmation_enabled" to false, "email_notifications_enabled" to false,
        "registration_invitation_only" to false, "web_registration_enabled" to false,
        "friends_messaging_enabled" to false, "gif_upload_enabled" to false, "sticker_packs_enabled" to false,
        "threaded_comments_enabled" to false, "archive_search_enabled" to false, "max_chat_users" to 0,
        "location_check_interval" to 0, "hashtags" to obj("enabled" to false), "walkthrough" to obj("enabled" to false),
        "password_validations" to obj("min_length" to 6), "min_supported_version" to obj("android" to "0"),
        "navigation" to listOf(obj("type" to "onefeed", "title" to "Feed")),
        "home_navigation_item" to obj("type" to "onefeed", "title" to "Feed"),
        "iap" to obj("android" to obj("products" to emptyList<Any>(), "subscriptions" to emptyList<Any>()),
            "premium_products" to emptyList<Any>(), "premium_subscriptions" to emptyList<Any>(),
            "products" to emptyList<Any>(), "subscriptions" to emptyList<Any>()),
        "products" to obj("android" to emptyList<Any>(), "ios" to emptyList<Any>())
    )

    companion object {
        private const val ARCHIVE_PAGE_SIZE = 20

        /** Runs the server in the foreground: `BackendServer [port]`; prints its base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.firstOrNull()?.toInt() ?: 0).start()
            println(server.baseUrl)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
        }
    }
}
