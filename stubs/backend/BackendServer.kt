/*
 * Stand-in for the app's REST backend (the server behind the Retrofit services in
 * uk.co.valroro.disciple.backend.service and the configuration, startup and paywall APIs), which
 * can't be had here. An in-memory HTTP server on a loopback port that keeps accounts, sessions,
 * magic-link codes (printing the email it would send), password-reset requests, device tokens with their
 * notifications toggle, each account's badges, wall posts (with their likes), the
 * archive's folders and files (articles among them, with their pages and likes), the music albums with their tracks (and
 * the tracks' files), the posts' videos (each a redirect to a small served media file), the in-app products on sale with their store product ids and those each
 * account owns, friendships, friend requests,
 * conversations and their messages between its accounts, who follows whom, who blocked whom and the reports of members,
 * events and each account's RSVP to them, the artists' live streams with their state, viewer counts and chat (the chat's
 * messages go out on the PubNub stand-in it is given, as the real backend publishes them), the groups' admins and
 * membership requests, the hashtags of the posts with each account's followed ones, the accounts one can mention, each account's referral invite link, searches
 * members by the member-search filters of the schema it is given, and serves the configuration, startup and
 * paywall JSON it is given. Its openid_connect callback turns an identity provider's access token into a session. Keys are snake_case, as the app's Gson
 * (LOWER_CASE_WITH_UNDERSCORES) reads them; errors are {"errors":{"field":"message"}} as BasicError
 * reads them. The session token is sent back by the app in the X-Secret-Id and X-Secret headers.
 * Given the PubNub stand-in (usePubNub), it publishes each account's updates on the account's updates
 * channel there, as the real backend publishes them on PubNub: a new message in one of its
 * conversations and its changed unread counts.
 * It keeps the comments on posts and archive files with their replies, likes and reports, counted on their post; given
 * the S3 stand-in (useS3), it hands out upload credentials for it (federated_credentials) and a comment's uploaded
 * images and videos are the objects stored there. It keeps sticker packs (with their stickers' images) and the links'
 * preview cards, publishing a card on PubNub when the app asks for a link's preview, as the real backend does.
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.DateTimeException
import java.time.Instant
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import stubs.pubnub.PubNubServer
import stubs.giphy.GiphyServer
import stubs.s3.S3Server

class BackendServer(private val port: Int = 0) {

    data class SessionToken(val secretId: String, val secret: String, val refreshToken: String, val expires: String)
    data class DeviceToken(val accountId: Long?, val registrationId: String?, val distribution: String?, val token: String?)

    private class Account(val id: Long, var email: String, var password: String, val fields: JsonObject)
    private class Session(val token: SessionToken, val accountId: Long) {
        /** The push registration id this session's device gave, and its notifications toggle until it gives one. */
        var registrationId: String? = null
        var notificationsEnabled: Boolean? = null
    }
    private class Reply(val status: Int, val body: JsonElement?, val content: ByteArray? = null, val contentType: String? = null)
    private class FriendRequest(val id: Long, val senderId: Long, val receiverId: Long, var state: String)
    private class Message(val id: Long, val conversationId: Long, val authorId: Long, val content: String, val sentAt: Instant)
    private class Conversation(val id: Long, val memberIds: MutableSet<Long>) {
        val messages = ArrayList<Message>()
        val lastRead = HashMap<Long, Long>()
    }

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val random = SecureRandom()
    private val lock = Any()
    private var server: HttpServer? = null
    private var nextId = 1L
    private val accounts = LinkedHashMap<Long, Account>()
    private val sessions = HashMap<String, Session>()
    private val magicCodes = HashMap<String, Long>()
    private val sentMail = ArrayList<String>()
    private val badges = HashMap<Long, MutableList<JsonObject>>()
    private val notificationToggles = HashMap<String, Boolean>()
    private val recordedDeviceTokens = ArrayList<DeviceToken>()
    /** The bodies posted to the configuration's analytics URL on this server: the analytics worker's batches and single events. */
    private val recordedAnalytics = ArrayList<JsonObject>()
    private val recordedPasswordResets = ArrayList<String>()
    private var configuration: JsonObject = defaultConfiguration()
    private var startup: JsonObject = JsonObject()
    private var paywall: JsonObject = obj("plans" to emptyList<Any>())
    private val groups = ArrayList<Pair<JsonObject, MutableSet<Long>>>()
    private val activities = HashMap<Long, MutableList<JsonObject>>()
    private class Post(val id: Long, val authorId: Long, val wall: String, var content: String, val createdAt: Instant,
        var scheduledAt: Instant?, var edited: Boolean = false, val likes: MutableSet<Long> = HashSet(), val extra: JsonObject = JsonObject())
    private val posts = LinkedHashMap<Long, Post>()
    private var nextPostId = 1L
    /** Reports of posts (post id, reporter, reason), the share links made (code to post id), the posts whose notifications each account muted, and each poll question's voters. */
    private val postReports = ArrayList<Triple<Long, Long, String>>()
    private val postShareLinks = LinkedHashMap<String, Long>()
    private val postNotificationBlocks = HashSet<Pair<Long, Long>>()
    private val pollVotes = HashMap<Long, MutableSet<Long>>()
    private class ArchiveFolder(val json: JsonObject, val parentId: Long?, val tag: String?) {
        val files = ArrayList<JsonObject>()
    }
    private val archiveFolders = LinkedHashMap<Long, ArchiveFolder>()
    private val ownedProducts = HashMap<Long, MutableSet<String>>()
    private val productSkus = HashMap<String, Map<String, Boolean>>()
    private val archiveContents = HashMap<Long, ByteArray>()
    private val friendships = HashSet<Set<Long>>()
    private val friendRequests = ArrayList<FriendRequest>()
    private val conversations = LinkedHashMap<Long, Conversation>()
    private val customUserFields = ArrayList<JsonObject>()
    private val mailingLists = ArrayList<JsonObject>()
    private val mailingListMembers = HashMap<Int, MutableSet<Long>>()
    private class Rsvp(val id: Long, var value: String)
    private class Event(val id: String, val json: JsonObject) {
        val rsvps = LinkedHashMap<Long, Rsvp>()
    }
    private val events = LinkedHashMap<String, Event>()
    private class Album(val type: String, val json: JsonObject) {
        val tracks = ArrayList<JsonObject>()
    }
    private val albums = LinkedHashMap<Long, Album>()
    /** Media files served at /media/{name}: the posts' videos (video-{id}) and the tracks' files (track-{id}). */
    private val mediaFiles = HashMap<String, ByteArray>()
    private class Article(val id: Long, val assetId: Long, val name: String, val page: String) {
        val likes = HashSet<Long>()
    }
    private val articles = LinkedHashMap<Long, Article>()
    /** Follower to followed, blocker to blocked, in the order they were made. */
    private val follows = LinkedHashSet<Pair<Long, Long>>()
    private val blocks = LinkedHashSet<Pair<Long, Long>>()
    private class UserReport(val reporterId: Long, val userId: Long, val reason: String)
    private val userReports = ArrayList<UserReport>()
    /** The PubNub network the backend publishes to (accounts' updates, the live chat's messages) and whose keys it hands out. */
    private var pubnub: PubNubServer? = null
    private val notificationBlocks = HashMap<Long, JsonObject>()
    /** Each account's marketing preferences, as GET /api/v2/account/marketing_preferences serves them. */
    private val marketingPreferences = HashMap<Long, JsonObject>()
    private class LiveStream(val id: Long, val ownerId: Long, val groupKey: String?) {
        var state = "created"
        var broadcastId: String? = null
        var pushEnabled: Boolean? = null
        val viewerCounts = ArrayList<Long>()
        val messages = ArrayList<JsonObject>()
    }
    private val liveStreams = LinkedHashMap<Long, LiveStream>()
    private val chatSessions = LinkedHashMap<Long, Long>()
    /** The broadcasting service's application id for the app, which it hands the broadcaster and the players. */
    private val broadcastApplicationId = UUID.randomUUID().toString()
    private var memberSearchSchema: JsonObject = obj("filters" to emptyList<Any>())
    private val groupAdmins = HashMap<String, MutableSet<Long>>()
    private val groupRequests = HashMap<String, MutableSet<Long>>()
    private val joinedAt = HashMap<Pair<String?, Long>, Instant>()
    private val followedHashtags = HashMap<Long, MutableSet<String>>()
    private val inviteCodes = HashMap<Long, String>()
    /** A comment on [target] ("posts/{id}" or "files/{id}"); a reply names its comment in [replyToId]. */
    private class Comment(val id: Long, val target: String, val authorId: Long, var content: String, val publishedAt: Instant, val replyToId: Long?,
        var images: List<JsonObject>, var videos: List<JsonObject>, var mentions: List<Long>, var edited: Boolean = false, val likes: MutableSet<Long> = HashSet(),
        val gifs: List<JsonObject> = emptyList(), val sticker: JsonObject? = null, val link: String? = null)
    private val comments = LinkedHashMap<Long, Comment>()
    private class CommentReport(val id: Long, val reporterId: Long, val commentId: Long, val reason: String)
    private val commentReports = ArrayList<CommentReport>()
    /** The file store uploads go to (the S3 stand-in), whose credentials federated_credentials hands out. */
    private var s3: S3Server? = null
    /** The GIF service (the Giphy stand-in) whose GIFs a comment's gif_ids name. */
    private var giphy: GiphyServer? = null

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

    /**
     * Loads a seed file (JSON) through the calls above; every key is optional. "configuration" is laid over the
     * default configuration, "startup" and "paywall" are set as given; "accounts" [{email, password, display_name, onboarding_completed,
     * email_confirmed, fields, badges: [badge]}]; "groups" [{group, members: [email]}]; "posts" [{author, wall, content, and
     * further post keys; each of its "videos" [{id, versions}] is served, see addVideo}]; "activities" [{account, activity}]; "friendships" [[email, email]];
     * "friend_requests" [{from, to}]; a post's "comments" [{author, content, likes: [email], replies: [the same]}]; "follows" [[follower, followed]]; "conversations" [{members: [email], messages: [{author, content}]}];
     * "events" [event]; "albums" [{type, album, tracks: [track; one without a "file" gets a served file]}]; "archive_folders"
     * [{folder, tag, files: [file; {name, file_type: "Article", page: HTML} adds an article], folders: [the same, nested]}]; "products" [{name, android_products: {store id: consumable},
     * owners: [email]}]; "custom_user_fields" and "mailing_lists" [their JSON]; "notification_blocks" [{account,
     * blocks: {block key: blocked}}]; "pubnub_presence" [{channel, uuid, seconds}]: someone on a channel of the PubNub
     * stand-in for that long (e.g. another artist on the live-stream channel); "member_search_schema" (as GET
     * /api/v2/member_search/schema serves it); a group's "admins" and "requests" [email]; "followed_hashtags" [{account, hashtags}];
     * "marketing_preferences" [{account, preferences: {global_opt_in, digest_email, global_opt_in_can_ask, global_opt_in_can_ask_modal}}].
     */
    fun loadSeed(json: String) {
        val seed = JsonParser.parseString(json).asJsonObject
        fun list(key: String) = seed.getAsJsonArray(key)?.map { it } ?: emptyList()
        fun JsonElement.field(key: String) = asJsonObject.get(key)
        fun JsonElement.text(key: String) = asJsonObject.string(key)
        fun JsonElement.texts(key: String) = asJsonObject.getAsJsonArray(key)?.map { it.asString } ?: emptyList()
        seed.getAsJsonObject("configuration")?.let { given -> setConfiguration(defaultConfiguration().apply { given.entrySet().forEach { (key, value) -> add(key, value) } }.toString()) }
        seed.getAsJsonObject("startup")?.let { setStartup(it.toString()) }
        seed.getAsJsonObject("paywall")?.let { setPaywall(it.toString()) }
        for (account in list("accounts")) {
            val fields = account.asJsonObject.getAsJsonObject("fields")?.entrySet()?.associate { (key, value) -> key to value }.orEmpty()
            seedAccount(account.text("email")!!, account.text("password") ?: "secret1",
                account.text("display_name") ?: account.text("email")!!.substringBefore('@'),
                account.field("onboarding_completed")?.asBoolean ?: true, account.field("email_confirmed")?.asBoolean ?: true, fields)
            account.asJsonObject.getAsJsonArray("badges")?.forEach { addBadge(account.text("email")!!, it.toString()) }
        }
        list("groups").forEach { addGroup(it.field("group").toString(), *it.texts("members").map(::accountId).toLongArray()) }
        for (post in list("posts")) {
            val extra = post.asJsonObject.deepCopy().apply { remove("author"); remove("wall"); remove("content"); remove("comments") }
            val postId = addPost(post.text("author")!!, post.text("wall")!!, post.text("content") ?: "", extra)
            fun addComments(list: JsonElement?, replyToId: Long?): Unit = list?.asJsonArray?.forEach { comment ->
                val id = addComment(comment.text("author")!!, postId, comment.text("content") ?: "", replyToId)
                comment.texts("likes").forEach { likeComment(id, it) }
                addComments(comment.field("replies"), id)
            } ?: Unit
            addComments(post.field("comments"), null)
            extra.getAsJsonArray("videos")?.forEach { video -> addVideo(video.asJsonObject.get("id").asLong) }
        }
        list("activities").forEach { addActivity(it.text("account")!!, it.field("activity").toString()) }
        list("friendships").forEach { pair -> pair.asJsonArray.map { it.asString }.let { befriend(it[0], it[1]) } }
        list("friend_requests").forEach { sendFriendRequest(it.text("from")!!, it.text("to")!!) }
        list("follows").forEach { pair -> pair.asJsonArray.map { it.asString }.let { follow(it[0], it[1]) } }
        for (conversation in list("conversations")) {
            val id = startConversation(*conversation.texts("members").toTypedArray())
            conversation.asJsonObject.getAsJsonArray("messages")?.forEach { postMessage(id, it.text("author")!!, it.text("content")!!) }
        }
        list("events").forEach { addEvent(it.toString()) }
        for (album in list("albums")) {
            val id = addAlbum(album.text("type")!!, album.field("album").toString())
            album.asJsonObject.getAsJsonArray("tracks")?.forEach { addTrack(id, it.toString(), if (it.asJsonObject.has("file")) null else silentWav()) }
        }
        fun addFolder(folder: JsonElement, parentId: Long?) {
            val id = addArchiveFolder(folder.field("folder").toString(), parentId, folder.text("tag"))
            folder.asJsonObject.getAsJsonArray("files")?.forEach { file ->
                if (file.text("file_type") == "Article" && file.text("page") != null) addArticle(id, file.text("name")!!, file.text("page") ?: "")
                else addArchiveFile(id, file.toString())
            }
            folder.asJsonObject.getAsJsonArray("folders")?.forEach { addFolder(it, id) }
        }
        list("archive_folders").forEach { addFolder(it, null) }
        for (product in list("products")) {
            val name = product.text("name")!!
            product.asJsonObject.getAsJsonObject("android_products")?.let { skus -> addProduct(name, skus.entrySet().associate { it.key to it.value.asBoolean }) }
            product.texts("owners").forEach { grantProduct(it, name) }
        }
        list("custom_user_fields").forEach { addCustomUserField(it.toString()) }
        list("mailing_lists").forEach { addMailingList(it.toString()) }
        list("notification_blocks").forEach { setNotificationBlocks(it.text("account")!!, it.field("blocks").toString()) }
        list("pubnub_presence").forEach { checkNotNull(pubnub) { "no PubNub stand-in" }.present(it.text("channel")!!, it.text("uuid")!!, it.field("seconds")?.asInt ?: 3600) }
        seed.getAsJsonObject("member_search_schema")?.let { setMemberSearchSchema(it.toString()) }
        for (group in list("groups")) {
            val key = group.field("group").asJsonObject.string("key")!!
            group.texts("admins").forEach { addGroupAdmin(key, it) }
            group.texts("requests").forEach { requestMembership(key, it) }
        }
        list("followed_hashtags").forEach { entry -> entry.texts("hashtags").forEach { followHashtag(entry.text("account")!!, it) } }
        loadStickersAndLinks(seed)
        list("marketing_preferences").forEach { setMarketingPreferences(it.text("account")!!, it.field("preferences").toString()) }
    }

    /** Signs the account in without the app, as POST /api/v1/sessions would. */
    fun openSession(email: String): SessionToken = synchronized(lock) {
        newSession(checkNotNull(findAccount(email)) { "no account $email" }).token
    }

    fun setConfiguration(json: String) = synchronized(lock) { configuration = JsonParser.parseString(json).asJsonObject }
    /** Lays the JSON object's keys over the configuration the server has now. */
    fun addConfiguration(json: String) = synchronized(lock) { JsonParser.parseString(json).asJsonObject.entrySet().forEach { (key, value) -> configuration.add(key, value) } }

    /**
     * Publishes the accounts' updates on [server] from now on: startup names each account's updates channel, and a
     * configuration that gives no "pubnub" block is served with one holding [server]'s subscribe key.
     */
    fun usePubNub(server: PubNubServer?) = synchronized(lock) { pubnub = server }

    /**
     * Hands out upload credentials for [server] (POST /api/v1/federated_credentials: its bucket, a key prefix for each account)
     * from now on; a comment's "images" and "videos" name objects the caller uploaded there, served from there.
     */
    fun useS3(server: S3Server?) = synchronized(lock) { s3 = server }

    fun useGiphy(server: GiphyServer?) = synchronized(lock) { giphy = server }
    fun setStartup(json: String) = synchronized(lock) { startup = JsonParser.parseString(json).asJsonObject }
    /** Forgets every account, session, group and setting given so far. */
    fun reset() = synchronized(lock) {
        notificationBlocks.clear(); marketingPreferences.clear()
        accounts.clear(); sessions.clear(); magicCodes.clear(); groups.clear(); activities.clear(); posts.clear(); archiveFolders.clear(); ownedProducts.clear(); archiveContents.clear()
        friendships.clear(); friendRequests.clear(); conversations.clear(); follows.clear(); blocks.clear(); userReports.clear(); customUserFields.clear(); mailingLists.clear(); mailingListMembers.clear(); productSkus.clear(); events.clear(); albums.clear(); mediaFiles.clear(); articles.clear()
        recordedDeviceTokens.clear(); recordedPasswordResets.clear(); sentMail.clear(); badges.clear(); notificationToggles.clear(); liveStreams.clear(); chatSessions.clear()
        groupAdmins.clear(); groupRequests.clear(); joinedAt.clear(); followedHashtags.clear(); inviteCodes.clear()
        comments.clear(); commentReports.clear(); recordedAnalytics.clear()
        stickerPacks.clear(); servedImages.clear(); linkPreviews.clear()
        memberSearchSchema = obj("filters" to emptyList<Any>())
        configuration = defaultConfiguration(); startup = JsonObject(); paywall = obj("plans" to emptyList<Any>())
    }

    /** Adds a group (its JSON as GET /api/v2/account/groups lists it) with the ids of its members. */
    fun addGroup(json: String, vararg memberIds: Long) = synchronized(lock) { groups += JsonParser.parseString(json).asJsonObject to memberIds.toMutableSet() }

    /** Makes the account an admin of the group, who sees and answers its membership requests. */
    fun addGroupAdmin(groupKey: String, email: String) = synchronized(lock) { groupAdmins.getOrPut(groupKey) { HashSet() } += accountId(email) }

    /** Records the account's pending request to join the group, as POST /api/v2/groups/{key}/membership does for a private group. */
    fun requestMembership(groupKey: String, email: String) = synchronized(lock) { groupRequests.getOrPut(groupKey) { LinkedHashSet() } += accountId(email) }

    /** The emails of the group's members. */
    fun groupMembers(groupKey: String): List<String> = synchronized(lock) {
        findGroup(groupKey)?.second.orEmpty().mapNotNull { accounts[it]?.email }
    }

    /** The emails of the accounts whose request to join the group is pending. */
    fun membershipRequests(groupKey: String): List<String> = synchronized(lock) { groupRequests[groupKey].orEmpty().mapNotNull { accounts[it]?.email } }

    /**
     * Sets the member search's filters (GET /api/v2/member_search/schema): {"filters": [{id, name, label, fields:
     * [{name, label, type, value, options, only_if_field, optional}]}]}. How POST /api/v2/member_search applies a filter
     * is told at [memberSearch].
     */
    fun setMemberSearchSchema(json: String) = synchronized(lock) { memberSearchSchema = JsonParser.parseString(json).asJsonObject }

    /** Makes the account follow the hashtag (with or without its "#"). */
    fun followHashtag(email: String, hashtag: String) = synchronized(lock) { followedHashtags.getOrPut(accountId(email)) { LinkedHashSet() } += tagOf(hashtag) }

    /** The hashtags the account follows, each with its "#". */
    fun followedHashtags(email: String): List<String> = synchronized(lock) { followedHashtags[accountId(email)].orEmpty().map { "#$it" } }

    /** Adds an unseen activity (its JSON as GET /api/v2/activities lists it) for the account. */
    fun addActivity(email: String, json: String) = synchronized(lock) {
        val activity = JsonParser.parseString(json).asJsonObject.apply { addProperty("seen", false) }
        activities.getOrPut(checkNotNull(findAccount(email)) { "no account $email" }.id) { ArrayList() } += activity
    }

    /**
     * Adds a post by the account with [authorEmail] on [wall] (a group key); [extra] are further post JSON keys
     * laid over the ones the server makes (e.g. "images", "videos", "poll", "exclusive"). Returns its id.
     */
    fun addPost(authorEmail: String, wall: String, content: String, extra: JsonObject = JsonObject()): Long = synchronized(lock) {
        val author = checkNotNull(findAccount(authorEmail)) { "no account $authorEmail" }
        Post(nextPostId++, author.id, wall, content, Instant.now(), null, extra = extra).also { posts[it.id] = it }.id
    }

    /** The post's content as the server holds it, or null when there is no such post. */
    fun postContent(id: Long): String? = synchronized(lock) { posts[id]?.content }

    /** Whether the account likes the post. */
    fun postLiked(id: Long, email: String): Boolean = synchronized(lock) { posts[id]?.likes?.contains(accountId(email)) == true }
    /**
     * Comments on the post as the account with [authorEmail], as POST /api/v1/posts/{id}/comments would; [replyToId] makes it
     * a reply to that comment (a reply to a reply answers its comment). With [type] "files" [postId] is an archive file's. Returns its id.
     */
    fun addComment(authorEmail: String, postId: Long, content: String, replyToId: Long? = null, type: String = "posts"): Long = synchronized(lock) {
        val parent = replyToId?.let { checkNotNull(comments[it]) { "no comment $it" } }
        newComment("$type/$postId", accountId(authorEmail), content, parent, emptyList(), emptyList(), emptyList()).id
    }

    /** The contents of the comments on the post, replies among them, oldest first. */
    fun comments(postId: Long, type: String = "posts"): List<String> = synchronized(lock) { comments.values.filter { it.target == "$type/$postId" }.map { it.content } }

    /** The ids of a wall's posts, oldest first. */
    fun postIds(wall: String): List<Long> = synchronized(lock) { posts.values.filter { it.wall == wall }.map { it.id } }

    /** The comment a reply answers (null for a comment on the post). */
    fun replyTo(id: Long?): Long? = synchronized(lock) { comments[id]?.replyToId }

    /** The id of the last comment with that content, or null. */
    fun commentId(content: String): Long? = synchronized(lock) { comments.values.lastOrNull { it.content == content }?.id }

    /** The addresses of the comment's GIFs, as it is served. */
    fun commentGifs(id: Long): List<String> = synchronized(lock) {
        comments[id]?.gifs.orEmpty().mapNotNull { it.getAsJsonObject("webp")?.getAsJsonObject("versions")?.getAsJsonObject("original")?.string("base_url") }
    }

    /** The id of the comment's sticker, or null. */
    fun commentSticker(id: Long): String? = synchronized(lock) { comments[id]?.sticker?.string("id") }

    /** The link the comment was sent with, or null. */
    fun commentLink(id: Long): String? = synchronized(lock) { comments[id]?.link }

    /** The ids of the members the comment mentions. */
    fun commentMentions(id: Long): List<Long> = synchronized(lock) { comments[id]?.mentions.orEmpty() }

    /** The addresses of the comment's images, as it is served. */
    fun commentImages(id: Long): List<String> = synchronized(lock) {
        comments[id]?.images.orEmpty().mapNotNull { it.getAsJsonObject("versions")?.getAsJsonObject("original")?.string("base_url") }
    }

    /** The account likes the comment, as POST /api/v1/comments/{id}/like would make it. */
    fun likeComment(id: Long, email: String) = synchronized(lock) { checkNotNull(comments[id]) { "no comment $id" }.likes += accountId(email) }

    /** Whether the account likes the comment. */
    fun commentLiked(id: Long, email: String): Boolean = synchronized(lock) { comments[id]?.likes?.contains(accountId(email)) == true }

    /** The reports of comments, oldest first: each the reported comment's id with the reason given. */
    fun commentReports(): List<Pair<Long, String>> = synchronized(lock) { commentReports.map { it.commentId to it.reason } }

    /** The live stream each post that carries one was posted with, by the post's content. */
    fun liveStreamPosts(): Map<String, String> = synchronized(lock) {
        posts.values.mapNotNull { post -> post.extra.string("livestream_id")?.let { post.content to it } }.toMap()
    }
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

    /**
     * Adds an event (its JSON as GET /api/v2/events/{id} serves it, without "id"; "at" is an ISO-8601
     * time, which tells whether it is listed as future or past). Returns its id.
     */
    fun addEvent(json: String): String = synchronized(lock) {
        val id = (nextId++).toString()
        events[id] = Event(id, JsonParser.parseString(json).asJsonObject.apply { addProperty("id", id) })
        id
    }

    /** The account's answer to the event (going, not_going or interested), or null when it gave none. */
    fun eventRsvp(eventId: String, email: String): String? = synchronized(lock) { events[eventId]?.rsvps?.get(accountId(email))?.value }

    /**
     * Adds a music album (its JSON as GET /api/v1/music_albums lists it, without "id") of the album
     * type [type] ("exclusive", "album", "ep" or "single", the album_type the app asks for). Returns its id.
     */
    fun addAlbum(type: String, json: String): Long = synchronized(lock) {
        val id = nextId++
        albums[id] = Album(type, JsonParser.parseString(json).asJsonObject.apply { addProperty("id", id) })
        id
    }

    /** Adds a track (its JSON as GET /api/v1/music_albums/{id}/tracks lists it, without "id") to the album. Returns its id. */
    fun addTrack(albumId: Long, json: String, content: ByteArray? = null): Long = synchronized(lock) {
        val album = checkNotNull(albums[albumId]) { "no album $albumId" }
        val id = nextId++
        content?.let { mediaFiles["track-$id"] = it }
        album.tracks += JsonParser.parseString(json).asJsonObject.apply { addProperty("id", id) }
        id
    }

    /**
     * Serves a post's video: GET /api/v1/videos/{id} redirects to [content] (a short silent WAV unless given), served
     * at /media/video-{id}.wav. The post lists it under "videos" with this id.
     */
    fun addVideo(id: Long, content: ByteArray = silentWav()) = synchronized(lock) { mediaFiles["video-$id"] = content }

    /**
     * Adds an article to an archive folder: a file of type Article named [name], whose asset GET
     * /api/v2/articles/{id}/asset serves and whose page (HTML) GET /api/v2/articles/{id}/amp serves. Returns its id.
     */
    fun addArticle(folderId: Long, name: String, page: String): Long = synchronized(lock) {
        val id = nextId++
        articles[id] = Article(id, nextId++, name, page)
        addArchiveFile(folderId, obj("name" to name, "file_type" to "Article", "file" to obj("id" to id, "title" to name)).toString())
        id
    }

    /** The id of the article with that name, or null. */
    fun articleId(name: String): Long? = synchronized(lock) { articles.values.firstOrNull { it.name == name }?.id }

    /** Whether the account likes the article. */
    fun articleLiked(articleId: Long, email: String): Boolean = synchronized(lock) { articles[articleId]?.likes?.contains(accountId(email)) == true }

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

    /** Sends a pending friend request from one account to another, as POST /api/v1/friend_requests would. Returns its id. */
    fun sendFriendRequest(fromEmail: String, toEmail: String): Long = synchronized(lock) {
        newFriendRequest(accountId(fromEmail), accountId(toEmail)).id
    }

    /** Makes the two accounts friends. */
    fun befriend(email: String, otherEmail: String) = synchronized(lock) { friendships += setOf(accountId(email), accountId(otherEmail)) }

    /** [email] follows [otherEmail], as PUT /api/v2/followed_users/{id} would make it. */
    fun follow(email: String, otherEmail: String) = synchronized(lock) { follows += accountId(email) to accountId(otherEmail) }

    fun follows(email: String, otherEmail: String): Boolean = synchronized(lock) { (accountId(email) to accountId(otherEmail)) in follows }

    fun hasBlocked(email: String, otherEmail: String): Boolean = synchronized(lock) { (accountId(email) to accountId(otherEmail)) in blocks }

    /** The reasons given in the reports of the member [email]. */
    fun userReports(email: String): List<String> = synchronized(lock) { userReports.filter { it.userId == accountId(email) }.map { it.reason } }

    fun areFriends(email: String, otherEmail: String): Boolean = synchronized(lock) { setOf(accountId(email), accountId(otherEmail)) in friendships }

    /** The state of a friend request: pending, accepted, ignored or cancelled. */
    fun friendRequestState(id: Long): String? = synchronized(lock) { friendRequests.firstOrNull { it.id == id }?.state }

    /** Starts (or finds) the conversation between the given accounts. Returns its id. */
    fun startConversation(vararg emails: String): Long = synchronized(lock) { conversationOf(emails.map { accountId(it) }.toSet()).id }

    /** Posts a message in the conversation as the account, as POST .../messages would. Returns its id. */
    fun postMessage(conversationId: Long, email: String, content: String): Long = synchronized(lock) {
        newMessage(conversations.getValue(conversationId), accountId(email), content).id
    }

    /** The ids of the conversations the account belongs to, most recently active first. */
    fun conversationIds(email: String): List<Long> = synchronized(lock) { conversationsOf(accountId(email)).map { it.id } }

    /** The messages of a conversation, oldest first, as their contents. */
    fun messages(conversationId: Long): List<String> = synchronized(lock) { conversations.getValue(conversationId).messages.map { it.content } }

    /** Adds a custom profile field (its JSON as GET /api/v2/custom_user_fields lists it, with an int "id"). */
    fun addCustomUserField(json: String) = synchronized(lock) { customUserFields += JsonParser.parseString(json).asJsonObject }

    /** Adds a mailing list (its JSON as GET /api/v2/mailing_lists lists it, with an int "id"). */
    fun addMailingList(json: String) = synchronized(lock) { mailingLists += JsonParser.parseString(json).asJsonObject }

    /** The ids of the mailing lists the account has registered for. */
    fun mailingListsOf(email: String): List<Int> = synchronized(lock) {
        val id = findAccount(email)?.id
        mailingListMembers.filterValues { id in it }.keys.sorted()
    }

    /** The account as GET /api/v1/account serves it, or null. */
    fun account(email: String): JsonObject? = synchronized(lock) { findAccount(email)?.let { accountJson(it) } }

    /**
     * Blocks notifications of the given kinds for the account, as POST /api/v1/notification_blocks would: [json]
     * maps block keys ("livestream/start", "conversation/new_message", ...) to whether they are blocked.
     */
    fun setNotificationBlocks(email: String, json: String) = synchronized(lock) {
        val blocks = notificationBlocks.getOrPut(accountId(email)) { JsonObject() }
        JsonParser.parseString(json).asJsonObject.entrySet().forEach { (key, value) -> require(key in NOTIFICATION_BLOCKS) { "no block $key" }; blocks.add(key, value) }
    }

    /** Each notification block key with whether the account blocks it. */
    fun notificationBlocks(email: String): Map<String, Boolean> = synchronized(lock) {
        val blocks = notificationBlocks[accountId(email)]
        NOTIFICATION_BLOCKS.associateWith { blocks?.get(it)?.asBoolean ?: false }
    }

    /** Lays [json] (the fields GET /api/v2/account/marketing_preferences serves) over the account's marketing preferences. */
    fun setMarketingPreferences(email: String, json: String) = synchronized(lock) {
        val given = JsonParser.parseString(json).asJsonObject
        marketingPreferencesOf(accountId(email)).apply { given.entrySet().forEach { (key, value) -> require(key in MARKETING_PREFERENCES) { "no preference $key" }; add(key, value) } }
    }

    /** The account's marketing preferences, each field with its value. */
    fun marketingPreferences(email: String): Map<String, Boolean> = synchronized(lock) {
        marketingPreferencesOf(accountId(email)).entrySet().associate { it.key to it.value.asBoolean }
    }

    private fun marketingPreferencesOf(id: Long) = marketingPreferences.getOrPut(id) { obj(*MARKETING_PREFERENCES.map { it to false }.toTypedArray()) }

    fun isSessionValid(secretId: String): Boolean = synchronized(lock) { sessions.containsKey(secretId) }

    /** The last magic-link code issued for the email and not yet used. */
    fun magicCode(email: String): String? = synchronized(lock) {
        val id = findAccount(email)?.id
        magicCodes.entries.lastOrNull { it.value == id }?.key
    }

    val deviceTokens: List<DeviceToken> get() = synchronized(lock) { recordedDeviceTokens.toList() }
    /** What the app posted to the analytics URL (each with app_id, user_id and its "events"), oldest first. */
    val analytics: List<JsonObject> get() = synchronized(lock) { recordedAnalytics.map { it.deepCopy() } }

    /** The configuration's analytics URL: a path (as a seed gives it) stands for that path on this server, whose address it is served with. */
    private fun analyticsUrl(): String? = configuration.getAsJsonObject("analytics")?.string("url")
        ?.let { if (it.contains("://")) it else baseUrl + it.trimStart('/') }

    val passwordResets: List<String> get() = synchronized(lock) { recordedPasswordResets.toList() }

    /** The emails the server would have sent (the magic-link codes), oldest first; each is also printed to standard output. */
    val mail: List<String> get() = synchronized(lock) { sentMail.toList() }

    /** Adds a badge (its JSON as GET /api/v2/users/{id}/badges lists it) to the account. */
    fun addBadge(email: String, json: String) = synchronized(lock) {
        badges.getOrPut(accountId(email)) { ArrayList() } += JsonParser.parseString(json).asJsonObject
    }

    /** The notifications toggle the device with this push registration id last sent, or null when it sent none. */
    fun notificationsEnabled(registrationId: String): Boolean? = synchronized(lock) { notificationToggles[registrationId] }

    /**
     * Names the identity provider at [host] (host:port, whose discovery document is served over HTTPS) in the
     * configuration's openid_connect, for the app's client [clientId] and its [redirectUri]; the app posts the
     * provider's access token to this server's callback, which asks the provider's userinfo endpoint whose it is.
     * Other openid_connect keys the configuration gives (e.g. "button_label") stay.
     */
    fun useIdentityProvider(host: String, clientId: String, redirectUri: String) = synchronized(lock) {
        val given = configuration.getAsJsonObject("openid_connect")?.entrySet()?.map { it.key to it.value }.orEmpty()
        configuration.add("openid_connect", obj(*given.toTypedArray(), "host" to host, "client_id" to clientId, "mobile_redirect_uri" to redirectUri,
            "scopes" to listOf("openid", "email", "profile"), "callback_uri" to "${baseUrl}api/v2/openid_connect"))
    }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val method = exchange.requestMethod
            val path = exchange.requestURI.path.trimEnd('/').replace(Regex("/{2,}"), "/")
            val query = parseQuery(exchange.requestURI.rawQuery)
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val form = exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")
            val body = if (text.isBlank()) JsonObject() else if (form) JsonObject().apply { parseQuery(text).forEach { (k, v) -> addProperty(k, v) } } else JsonParser.parseString(text)
            val bodyObject = if (body.isJsonObject) body.asJsonObject else JsonObject().apply { add("body", body) }
            synchronized(lock) {
                val caller = sessionOf(exchange)?.let { accounts[it.accountId] }
                route(method, path, query, bodyObject, exchange, caller)
            }
        } catch (e: JsonParseException) {
            error(400, "body", "is not valid JSON")
        } catch (e: IllegalStateException) {
            error(400, "body", "has a field of the wrong type")
        } catch (e: DateTimeException) {
            error(422, "scheduled_at", "is not a valid time")
        }
        val bytes = reply.content ?: reply.body?.let { gson.toJson(it).toByteArray(Charsets.UTF_8) }
        if (reply.content != null) exchange.responseHeaders.add("Content-Type", reply.contentType ?: "application/octet-stream")
        else if (bytes != null) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        if (System.getProperty("backend.log") != null) System.err.println("backend: ${exchange.requestMethod} ${exchange.requestURI} -> ${reply.status}")
        exchange.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }

    private fun route(
        method: String, path: String, query: Map<String, String>, body: JsonObject,
        exchange: HttpExchange, caller: Account?
    ): Reply {
        val refresh = Regex("/api/v1/sessions/([^/]+)/refresh").matchEntire(path)
        val mailingRegistration = Regex("/api/v2/mailing_lists/(\\d+)/registration").matchEntire(path)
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
            method == "POST" && path == "/api/v2/openid_connect" -> openidConnect(body)
            method == "GET" && path == "/api/v1/configuration" -> Reply(200, configuration.deepCopy().apply {
                pubnub?.takeUnless { has("pubnub") }?.let { add("pubnub", obj("subscribe_key" to it.subscribeKey)) }
                analyticsUrl()?.let { getAsJsonObject("analytics").addProperty("url", it) }
            })
            method == "POST" && analyticsUrl()?.removePrefix(baseUrl.removeSuffix("/"))?.trimEnd('/') == path -> {
                recordedAnalytics.add(body)
                if (System.getProperty("backend.log") != null) System.err.println("backend: analytics from user ${body.string("user_id")}: " +
                    body.getAsJsonArray("events")?.joinToString { it.asJsonObject.string("name") ?: "?" })
                Reply(201, JsonObject())
            }
            method == "PUT" && path == "/api/v2/device/notifications_toggle" -> {
                val session = sessionOf(exchange) ?: return error(401, "session", "is invalid")
                val enabled = body.get("notifications_enabled")?.takeUnless { it.isJsonNull }?.asBoolean
                    ?: return error(422, "notifications_enabled", "can't be blank")
                session.notificationsEnabled = enabled
                session.registrationId?.let { notificationToggles[it] = enabled }
                Reply(200, JsonObject())
            }
            method == "GET" && path.matches(Regex("/api/v2/users/[^/]+/badges")) -> when {
                caller == null -> error(401, "session", "is invalid")
                else -> path.split('/')[4].toLongOrNull()?.let { accounts[it] }
                    ?.let { Reply(200, obj("badges" to badges[it.id].orEmpty())) } ?: error(404, "user", "not found")
            }
            method == "GET" && path == "/api/v1/startup" -> Reply(200, startupFor(caller))
            method == "GET" && path == "/api/v2/paywall" -> Reply(200, paywall)
            method == "POST" && path == "/api/v1/device_tokens" -> {
                recordedDeviceTokens.add(DeviceToken(caller?.id, body.string("registration_id"),
                    body.string("distribution"), body.string("token")))
                sessionOf(exchange)?.let { session ->
                    session.registrationId = body.string("registration_id")
                    session.registrationId?.let { id -> session.notificationsEnabled?.let { notificationToggles[id] = it } }
                }
                Reply(201, JsonObject())
            }
            Regex("/api/v1/[^/]+/\\d+/comments").matches(path) || path.startsWith("/api/v1/comments/") || path.startsWith("/api/v2/comments/") ->
                if (caller == null) error(401, "session", "is invalid") else commentsRoute(method, path, query, body, exchange, caller)
            method == "POST" && path == "/api/v1/federated_credentials" -> when {
                caller == null -> error(401, "session", "is invalid")
                s3 == null -> error(503, "federated_credentials", "no file storage")
                else -> s3!!.issueCredentials().let {
                    Reply(201, obj("credentials" to obj("access_key_id" to it.accessKeyId, "secret_access_key" to it.secretAccessKey,
                        "session_token" to it.sessionToken, "expiration" to it.expiration),
                        "policy" to obj("region" to UPLOAD_REGION, "bucket" to UPLOAD_BUCKET, "key_prefix" to uploadPrefix(caller))))
                }
            }
            path.startsWith("/api/v2/articles/") || Regex("/api/v1/assets/\\d+/like").matches(path) || (method == "GET" && path == "/api/v2/account/likes") ->
                if (caller == null) error(401, "session", "is invalid") else articlesAndLikesRoute(method, path, exchange, caller)
            path == "/api/v2/account/scheduled_posts" ||
                path == "/api/v2/recent_posts" || path.startsWith("/api/v2/walls/") || path.startsWith("/api/v2/posts/") ||
                path.startsWith("/api/v1/posts") || Regex("/api/v2/users/[^/]+/recent_posts").matches(path) ||
                path.startsWith("/api/v1/polling/questions/") || path == "/api/v2/account/poll_votes" ||
                Regex("/api/v1/[^/]+/[0-9]+/like").matches(path) ->
                if (caller == null) error(401, "session", "is invalid") else postsRoute(method, path, query, body, caller)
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
            method == "GET" && (path == "/api/v1/music_albums" || path.startsWith("/api/v1/music_albums/")) ->
                if (caller == null) error(401, "session", "is invalid") else musicRoute(path, query, exchange)
            method == "GET" && path.startsWith("/api/v1/videos/") -> video(path.removePrefix("/api/v1/videos/"), exchange)
            method in setOf("GET", "HEAD") && path.startsWith("/media/") -> mediaFiles[path.removePrefix("/media/").substringBefore('.')]
                ?.let { Reply(200, null, it.takeIf { method == "GET" } ?: ByteArray(0), "audio/wav") } ?: error(404, "file", "not found")
            method in setOf("GET", "HEAD") && path.matches(Regex("/api/v1/archive_files/\\d+/content")) ->
                archiveContents[path.split('/')[4].toLong()]?.let { Reply(200, null, it.takeIf { method == "GET" }) } ?: error(404, "file", "not found")
            path.startsWith("/api/v2/events") || path == "/api/v2/account/event_rsvps" ->
                if (caller == null) error(401, "session", "is invalid") else eventsRoute(method, path, query, body, exchange, caller)
            method == "DELETE" && path == "/api/v2/account" ->
                if (caller == null) error(401, "session", "is invalid") else deleteAccount(body, caller)
            method == "POST" && path == "/api/v1/account/avatar" ->
                if (caller == null) error(401, "session", "is invalid") else changeAvatar(body, caller)
            path == "/api/v1/notification_blocks" && method in setOf("GET", "POST") ->
                if (caller == null) error(401, "session", "is invalid") else notificationBlocksRoute(method, body, caller)
            method in setOf("GET", "PUT", "PATCH", "POST") && (path == "/api/v1/account" || path.startsWith("/api/v2/account/")) ->
                if (caller == null) error(401, "session", "is invalid") else accountRoute(method, path, body, caller)
            listOf("/api/v1/conversations", "/api/v1/messages/", "/api/v1/friendships", "/api/v1/friend_requests").any { path.startsWith(it) } ||
                (method == "GET" && path == "/api/v1/accounts") ->
                if (caller == null) error(401, "session", "is invalid") else messagingRoute(method, path, query, body, caller)
            Regex("/api/v2/users/\\d+/(friends|followed_users|following_users)").matches(path) || path.startsWith("/api/v2/followed_users/") ||
                (method == "POST" && Regex("/api/v1/accounts/\\d+/(ignore|reports)").matches(path)) ->
                if (caller == null) error(401, "session", "is invalid") else profilesRoute(method, path, query, body, caller)
            path.startsWith("/api/v2/groups/") ->
                if (caller == null) error(401, "session", "is invalid") else groupsRoute(method, path, query, caller)
            method == "GET" && path == "/api/v2/users/mentionables" ->
                if (caller == null) error(401, "session", "is invalid") else mentionables(query, path, caller)
            path.startsWith("/api/v2/member_search") || path.startsWith("/api/v2/hashtags") || path == "/api/v2/followed_hashtags" ->
                if (caller == null) error(401, "session", "is invalid") else searchRoute(method, path, query, body, caller)
            method == "GET" && path.startsWith("/api/v1/accounts/") ->
                if (caller == null) error(401, "session", "is invalid") else membersRoute(path, caller)
            path.startsWith("/api/v2/activities") || path.startsWith("/api/v2/new_activities") ->
                if (caller == null) error(401, "session", "is invalid") else activitiesRoute(method, path, caller)
            method == "GET" && path == "/api/v2/custom_user_fields" ->
                if (caller == null) error(401, "session", "is invalid") else Reply(200, obj("custom_user_fields" to customUserFields))
            path.startsWith("/api/v2/livestreams") || path.startsWith("/api/v1/chat_sessions") ->
                if (caller == null) error(401, "session", "is invalid") else liveRoute(method, path, body, caller)
            method == "GET" && path == "/api/v2/pubnub_publish_key" ->
                if (caller == null) error(401, "session", "is invalid") else Reply(200, obj("pubnub_publish_key" to pubnub?.publishKey))
            path == "/api/v1/sticker_packs" || path == "/api/v2/external_links" || path.startsWith("/images/") ->
                stickersAndLinksRoute(method, path, query, caller)
            method == "GET" && path == "/api/v2/mailing_lists" ->
                if (caller == null) error(401, "session", "is invalid") else Reply(200, obj("mailing_lists" to mailingLists))
            method == "POST" && mailingRegistration != null -> {
                val listId = mailingRegistration.groupValues[1].toInt()
                when {
                    caller == null -> error(401, "session", "is invalid")
                    mailingLists.none { it.int("id") == listId } -> error(404, "mailing_list", "not found")
                    else -> {
                        mailingListMembers.getOrPut(listId) { HashSet() }.add(caller.id)
                        Reply(201, JsonObject())
                    }
                }
            }
            else -> error(404, "path", "$method $path not found")
        }
    }

    /** The events, both lists and one event, the going counts, the caller's answers, and the caller's RSVP. */
    private fun eventsRoute(method: String, path: String, query: Map<String, String>, body: JsonObject, exchange: HttpExchange, caller: Account): Reply {
        val one = Regex("/api/v2/events/([^/]+)").matchEntire(path)?.groupValues?.get(1)?.takeUnless { it == "rsvps" }
        val rsvp = Regex("/api/v2/events/([^/]+)/rsvp").matchEntire(path)?.groupValues?.get(1)
        val ids = exchange.requestURI.rawQuery.orEmpty().split('&')
            .filter { URLDecoder.decode(it.substringBefore('='), "UTF-8") == "event_ids[]" }
            .map { URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        return when {
            method == "GET" && path == "/api/v2/events" -> {
                val now = Instant.now()
                val future = when (query["direction"]) {
                    "future" -> true
                    "past" -> false
                    else -> return error(422, "direction", "must be future or past")
                }
                val listed = events.values.map { it.json to eventTime(it.json) }.filter { (_, at) -> at.isAfter(now) == future }
                    .sortedBy { (_, at) -> if (future) at.toEpochMilli() else -at.toEpochMilli() }
                Reply(200, obj("events" to listed.map { it.first }))
            }
            method == "GET" && path == "/api/v2/events/rsvps" -> Reply(200, obj("event_rsvps" to ids.mapNotNull { events[it] }.map { event ->
                val going = event.rsvps.filterValues { it.value == "going" }.keys
                val friends = going.filter { it != caller.id && setOf(it, caller.id) in friendships }.mapNotNull { accounts[it] }
                obj("event_id" to event.id, "going_friends_count" to friends.size, "going_users_count" to going.size,
                    "going_friends" to friends.map { accountJson(it) })
            }))
            method == "GET" && path == "/api/v2/account/event_rsvps" -> Reply(200, obj("event_rsvps" to ids.mapNotNull { events[it] }.mapNotNull { event ->
                event.rsvps[caller.id]?.let { obj("id" to it.id, "user_id" to caller.id, "event_id" to event.id, "value" to it.value) }
            }))
            method == "PUT" && rsvp != null -> {
                val event = events[rsvp] ?: return error(404, "event", "not found")
                val value = body.string("value")
                when {
                    value !in setOf("going", "not_going", "interested") -> error(422, "value", "must be going, not_going or interested")
                    event.json.get("rsvpable")?.takeUnless { it.isJsonNull }?.asBoolean != true -> error(422, "event", "takes no RSVP")
                    else -> {
                        event.rsvps.getOrPut(caller.id) { Rsvp(nextId++, value!!) }.value = value!!
                        Reply(204, null)
                    }
                }
            }
            method == "GET" && one != null -> events[one]?.let { Reply(200, obj("event" to it.json)) } ?: error(404, "event", "not found")
            else -> error(404, "path", "$method $path not found")
        }
    }

    /** Makes the image the caller uploaded under the name file_url gives its avatar (POST /api/v1/account/avatar). */
    private fun changeAvatar(body: JsonObject, account: Account): Reply {
        val image = body.string("file_url")?.let { uploaded(account, it, video = false) } ?: return error(422, "file_url", "was not uploaded")
        account.fields.add("avatar", image)
        return Reply(201, obj("image" to image))
    }

    /** The caller's notification blocks, each key with whether it is blocked; POST replaces the ones it names. */
    private fun notificationBlocksRoute(method: String, body: JsonObject, account: Account): Reply {
        if (method == "POST") {
            val given = body.getAsJsonObject("notification_blocks") ?: return error(422, "notification_blocks", "can't be blank")
            given.keySet().firstOrNull { it !in NOTIFICATION_BLOCKS }?.let { return error(422, "notification_blocks", "has no block $it") }
            val blocks = notificationBlocks.getOrPut(account.id) { JsonObject() }
            given.entrySet().forEach { (key, value) -> blocks.addProperty(key, value.asBoolean) }
        }
        val blocks = notificationBlocks[account.id]
        return Reply(200, obj("notification_blocks" to obj(*NOTIFICATION_BLOCKS.map { it to (blocks?.get(it)?.asBoolean ?: false) }.toTypedArray())))
    }

    /**
     * Deletes the caller's account: its sessions, friendships, friend requests and memberships go, and with
     * delete_content its posts and messages too (without it they stay, with no author).
     */
    private fun deleteAccount(body: JsonObject, account: Account): Reply {
        val given = body.get("delete_content")
        val problem = when {
            given == null || given.isJsonNull -> "missing"
            !given.isJsonPrimitive || !given.asJsonPrimitive.isBoolean -> "invalid_type"
            else -> null
        }
        if (problem != null) return Reply(422, obj("errors" to obj("delete_content" to listOf(obj("error" to problem)))))
        val id = account.id
        accounts.remove(id)
        sessions.values.removeIf { it.accountId == id }
        magicCodes.values.removeIf { it == id }
        friendships.removeIf { id in it }
        friendRequests.removeIf { it.senderId == id || it.receiverId == id }
        groups.forEach { it.second.remove(id) }
        notificationBlocks.remove(id); marketingPreferences.remove(id)
        if (given.asBoolean) {
            posts.values.removeIf { it.authorId == id }
            val gone = comments.values.filter { it.authorId == id }.map { it.id }.toSet()
            comments.values.removeIf { it.id in gone || it.replyToId in gone || (it.target.startsWith("posts/") && it.target.substringAfter('/').toLong() !in posts) }
            conversations.values.forEach { c -> c.messages.removeIf { it.authorId == id } }
        }
        conversations.values.forEach { it.memberIds.remove(id) }
        return Reply(204, null)
    }

    private fun eventTime(json: JsonObject): Instant = OffsetDateTime.parse(json.string("at")).toInstant()

    private fun activitiesRoute(method: String, path: String, account: Account): Reply {
        val own = activities.getOrPut(account.id) { ArrayList() }
        val seenOne = Regex("/api/v2/activities/([^/]+)/mark_as_seen").matchEntire(path)
        return when {
            method == "GET" && path == "/api/v2/new_activities/total_count" ->
                Reply(200, obj("total_count" to own.count { !it.get("seen").asBoolean }))
            method == "GET" && path == "/api/v2/activities" -> Reply(200, obj("activities" to own))
            method == "POST" && path == "/api/v2/new_activities/mark_as_seen" -> {
                own.forEach { it.addProperty("seen", true) }
                Reply(204, null)
            }
            method == "POST" && seenOne != null -> {
                own.filter { it.string("id") == seenOne.groupValues[1] }.forEach { it.addProperty("seen", true) }
                Reply(204, null)
            }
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
            Reply(200, obj("groups" to groups.filter { account.id in it.second }.map { groupJson(it, account) }))
        method == "GET" && path == "/api/v2/account/available_groups" ->
            Reply(200, obj("groups" to groups.filter { account.id !in it.second }.map { groupJson(it, account) }))
        method == "GET" && path == "/api/v2/account/referral_invite_link" -> {
            val code = inviteCodes.getOrPut(account.id) { UUID.randomUUID().toString().take(8) }
            Reply(200, obj("invite_link" to obj("id" to account.id, "code" to code, "active" to true, "url" to "${baseUrl}invites/$code")))
        }
        method == "PATCH" && path == "/api/v2/account/custom_user_values" -> {
            val values = body.getAsJsonObject("values") ?: JsonObject()
            val unknown = values.keySet().firstOrNull { key -> customUserFields.none { it.int("id")?.toString() == key } }
            if (unknown != null) {
                error(422, "values", "field $unknown does not exist")
            } else {
                val stored = account.fields.getAsJsonArray("custom_user_values")
                    .map { it.asJsonObject }.associateBy { it.int("field_id").toString() }.toMutableMap()
                for ((key, value) in values.entrySet()) {
                    if (value.isJsonNull) stored.remove(key) else stored[key] = obj("field_id" to key.toInt(), "value" to value.asString)
                }
                account.fields.add("custom_user_values", gson.toJsonTree(stored.values.toList()))
                Reply(200, obj("user" to accountJson(account)))
            }
        }
        method == "POST" && path == "/api/v2/account/display_name" -> {
            val name = body.string("display_name")?.trim() ?: ""
            when {
                name.isEmpty() -> error(422, "display_name", "can't be blank")
                accounts.values.any { it.id != account.id && it.fields.string("display_name").equals(name, ignoreCase = true) } ->
                    error(422, "display_name", "not_available")
                else -> {
                    account.fields.addProperty("display_name", name)
                    Reply(200, obj("user" to accountJson(account)))
                }
            }
        }
        method == "POST" && path == "/api/v2/account/email" -> {
            val email = body.string("email")?.trim() ?: ""
            val confirm = configuration.get("email_confirmation_enabled")?.asBoolean == true
            when {
                !email.contains('@') -> error(422, "email", "is invalid")
                findAccount(email)?.let { it.id != account.id } == true -> error(422, "email", "has already been taken")
                confirm -> {
                    // The address changes once its owner confirms it, which this server never hears of.
                    account.fields.addProperty("unconfirmed_email", email)
                    Reply(200, obj("email" to obj("requires_confirmation" to true)))
                }
                else -> {
                    account.email = email
                    Reply(200, obj("email" to obj("requires_confirmation" to false)))
                }
            }
        }
        path == "/api/v2/account/marketing_preferences" && method in setOf("GET", "PATCH") -> {
            // A PATCH records the member's answer: asked (card or dialog) stops both prompts, asked_modal the dialog;
            // global_opt_in and global_opt_out set the opt-in, digest_email the digest.
            val prefs = marketingPreferencesOf(account.id)
            fun flag(key: String) = body.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean
            if (flag("global_opt_in_asked") == true) { prefs.addProperty("global_opt_in_can_ask", false); prefs.addProperty("global_opt_in_can_ask_modal", false) }
            if (flag("global_opt_in_asked_modal") == true) prefs.addProperty("global_opt_in_can_ask_modal", false)
            flag("global_opt_in")?.let { prefs.addProperty("global_opt_in", it) }
            if (flag("global_opt_out") == true) prefs.addProperty("global_opt_in", false)
            flag("digest_email")?.let { prefs.addProperty("digest_email", it) }
            Reply(200, obj("marketing_preferences" to prefs))
        }
        method == "POST" && path == "/api/v2/account/complete_onboarding" -> {
            account.fields.addProperty("onboarding_completed", true)
            Reply(200, obj("user" to accountJson(account)))
        }
        else -> error(404, "path", "$method $path not found")
    }

    // ---- posts ----

    private fun postsRoute(method: String, path: String, query: Map<String, String>, body: JsonObject, caller: Account): Reply {
        val wall = Regex("/api/v2/walls/([^/]+)/([^/]+)").matchEntire(path)
        val single = Regex("/api/v[12]/posts/([0-9]+)").matchEntire(path)
        val byAuthor = Regex("/api/v2/users/([^/]+)/recent_posts").matchEntire(path)
        val like = Regex("/api/v1/[^/]+/([0-9]+)/like").matchEntire(path)
        val postAction = Regex("/api/v1/posts/([0-9]+)/(reports|post_share_links|post_notification_block)").matchEntire(path)
        val vote = Regex("/api/v1/polling/questions/([0-9]+)/vote").matchEntire(path)
        val now = Instant.now()
        val published = posts.values.filter { it.scheduledAt?.isAfter(now) != true }.sortedByDescending { it.publishedAt() }
        return when {
            method == "GET" && wall != null -> {
                val onWall = published.filter { it.wall == wall.groupValues[1] }
                val sorted = if (wall.groupValues[2] == "hottest_posts") onWall.sortedByDescending { it.likes.size } else onWall
                page(sorted, path, query, caller)
            }
            method == "GET" && path == "/api/v2/recent_posts" -> page(published, path, query, caller)
            method == "GET" && byAuthor != null -> page(published.filter { it.authorId.toString() == byAuthor.groupValues[1] }, path, query, caller)
            method == "GET" && path == "/api/v2/account/scheduled_posts" ->
                page(posts.values.filter { it.authorId == caller.id && it.scheduledAt?.isAfter(now) == true }.sortedBy { it.scheduledAt }, path, query, caller)
            method == "POST" && path == "/api/v1/posts" -> {
                val content = body.string("content") ?: ""
                val wallKey = body.string("wall") ?: return error(422, "wall", "can't be blank")
                if (content.isBlank()) return error(422, "content", "can't be blank")
                val images = (body.get("images") as? JsonArray)?.map { uploaded(caller, it.asString, video = false) ?: return error(422, "images", "were not uploaded") }.orEmpty()
                val videos = (body.get("videos") as? JsonArray)?.map { uploaded(caller, it.asString, video = true) ?: return error(422, "videos", "were not uploaded") }.orEmpty()
                val post = Post(nextPostId++, caller.id, wallKey, content, now, body.string("scheduled_at")?.let { OffsetDateTime.parse(it).toInstant() })
                body.string("livestream_id")?.let { post.extra.addProperty("livestream_id", it) }
                if (images.isNotEmpty()) post.extra.add("images", JsonArray().apply { images.forEach { add(it) } })
                if (videos.isNotEmpty()) post.extra.add("videos", JsonArray().apply { videos.forEach { add(it) } })
                post.extra.addProperty("media_type", when { videos.isNotEmpty() -> "video"; images.isNotEmpty() -> "image"; else -> "none" })
                body.string("external_link_url")?.let { url ->
                    val card = linkPreviews.firstOrNull { it.url == url }
                    post.extra.add("external_links", JsonArray().apply {
                        add(obj("canonical_url" to url, "og_metadata" to obj("og:url" to url, "og:title" to (card?.title ?: url), "og:image" to card?.image?.let { if (it.startsWith("http")) it else baseUrl + it })))
                    })
                }
                applySettings(post, body)
                posts[post.id] = post
                Reply(201, obj("post" to postJson(post, caller)))
            }
            postAction != null -> {
                val post = posts[postAction.groupValues[1].toLong()] ?: return error(404, "post", "not found")
                val muted = caller.id to post.id
                when ("$method ${postAction.groupValues[2]}") {
                    "POST reports" -> {
                        postReports += Triple(post.id, caller.id, body.string("reason").orEmpty())
                        Reply(201, obj("report" to obj("id" to postReports.size, "author_id" to caller.id, "reportable_type" to "Post", "reportable_id" to post.id, "reason" to body.string("reason"))))
                    }
                    "POST post_share_links" -> {
                        val code = java.util.UUID.randomUUID().toString().substring(0, 8)
                        postShareLinks[code] = post.id
                        Reply(201, obj("post_share_link" to obj("url" to "${baseUrl}p/$code", "post_id" to post.id, "code" to code)))
                    }
                    "GET post_notification_block" -> Reply(200, obj("post_notification_block" to (muted in postNotificationBlocks)))
                    "POST post_notification_block" -> { postNotificationBlocks += muted; Reply(201, JsonObject()) }
                    "DELETE post_notification_block" -> { postNotificationBlocks -= muted; Reply(204, null) }
                    else -> error(404, "path", "$method $path not found")
                }
            }
            vote != null -> {
                val questionId = vote.groupValues[1].toLong()
                val post = posts.values.firstOrNull { p -> p.extra.getAsJsonObject("poll")?.getAsJsonArray("questions")?.any { it.asJsonObject.get("id")?.asLong == questionId } == true }
                    ?: return error(404, "question", "not found")
                pollVotes.getOrPut(questionId) { HashSet() } += caller.id
                Reply(201, obj("poll" to postJson(post, caller).get("poll")))
            }
            method == "GET" && path == "/api/v2/account/poll_votes" ->
                Reply(200, obj("votes" to pollVotes.filterValues { caller.id in it }.keys.map { obj("id" to it, "question_id" to it) }))
            single != null -> {
                val post = posts[single.groupValues[1].toLong()] ?: return error(404, "post", "not found")
                when (method) {
                    "GET" -> Reply(200, obj("post" to postJson(post, caller)))
                    "PATCH" -> if (post.authorId != caller.id) error(403, "post", "is not yours") else {
                        body.string("content")?.let { post.content = it; post.edited = true }
                        body.string("scheduled_at")?.let { post.scheduledAt = OffsetDateTime.parse(it).toInstant() }
                        applySettings(post, body)
                        Reply(200, obj("post" to postJson(post, caller)))
                    }
                    "DELETE" -> if (post.authorId != caller.id) error(403, "post", "is not yours") else {
                        posts.remove(post.id)
                        comments.values.removeIf { it.target == "posts/${post.id}" }
                        Reply(204, null)
                    }
                    else -> error(404, "path", "$method $path not found")
                }
            }
            like != null -> {
                val post = posts[like.groupValues[1].toLong()] ?: return error(404, "post", "not found")
                if (method == "POST") post.likes += caller.id else post.likes -= caller.id
                Reply(if (method == "POST") 201 else 204, if (method == "POST") JsonObject() else null)
            }
            else -> error(404, "path", "$method $path not found")
        }
    }

    // ---- comments ----

    /**
     * A post's (or archive file's) comments and a comment's replies, paged; one comment; commenting and replying (with
     * images and videos uploaded to the S3 stand-in); editing and deleting one's own comment; liking, unliking and reporting
     * a comment; and the badges of the comments' authors.
     */
    private fun commentsRoute(method: String, path: String, query: Map<String, String>, body: JsonObject, exchange: HttpExchange, caller: Account): Reply {
        val onTarget = Regex("/api/v1/([^/]+)/(\\d+)/comments").matchEntire(path)
        val one = Regex("/api/v[12]/comments/(\\d+)(/replies|/like|/reports)?").matchEntire(path)
        val comment = one?.let { comments[it.groupValues[1].toLong()] }
        return when {
            // The badges of each given comment's author
            method == "GET" && path == "/api/v2/comments/badges" -> {
                val ids = exchange.requestURI.rawQuery.orEmpty().split('&').filter { URLDecoder.decode(it.substringBefore('='), "UTF-8") == "ids[]" }
                    .mapNotNull { it.substringAfter('=').toLongOrNull() }
                Reply(200, obj("badges" to ids.mapNotNull { comments[it] }.map { obj("comment_id" to it.id.toString(), "badges" to badges[it.authorId].orEmpty()) }))
            }
            onTarget != null -> {
                val (type, id) = onTarget.destructured
                val target = "$type/$id"
                val post = if (type == "posts") posts[id.toLong()] else null
                when {
                    type != "posts" && type != "files" -> error(404, "path", "$method $path not found")
                    type == "posts" && post == null -> error(404, "post", "not found")
                    type == "files" && articles.values.none { it.id == id.toLong() || it.assetId == id.toLong() } &&
                        archiveFolders.values.none { f -> f.files.any { it.get("id").asLong == id.toLong() } } -> error(404, "file", "not found")
                    method == "GET" -> commentsPage(comments.values.filter { it.target == target && it.replyToId == null }, "comments", path, query, exchange, caller)
                    method != "POST" -> error(404, "path", "$method $path not found")
                    post?.extra?.get("commentable")?.asBoolean == false || post?.extra?.get("commenting_enabled")?.asBoolean == false ->
                        error(422, "post", "can't be commented on")
                    else -> {
                        val parent = query["reply_to_id"]?.let { replyTo ->
                            replyTo.toLongOrNull()?.let { comments[it] }?.takeIf { it.target == target } ?: return error(404, "reply_to_id", "not found")
                        }
                        val images = body.getAsJsonArray("images")?.map { uploaded(caller, it.asString, video = false) ?: return error(422, "images", "were not uploaded") }.orEmpty()
                        val videos = body.getAsJsonArray("videos")?.map { uploaded(caller, it.asString, video = true) ?: return error(422, "videos", "were not uploaded") }.orEmpty()
                        val gifs = body.getAsJsonArray("gif_ids")?.map { id -> giphy?.gifUrl(id.asString)?.let { obj("webp" to obj("id" to nextId++,
                            "versions" to obj("original" to obj("base_url" to it, "extension" to "gif", "mime_type" to "image/gif", "width" to 200, "height" to 200)))) }
                            ?: return error(422, "gif_ids", "were not found") }.orEmpty()
                        val sticker = body.string("sticker_id")?.let { stickerJson(it) ?: return error(422, "sticker_id", "was not found") }
                        val content = body.string("content").orEmpty()
                        if (content.isBlank() && images.isEmpty() && videos.isEmpty() && gifs.isEmpty() && sticker == null) return error(422, "content", "can't be blank")
                        val mentions = body.getAsJsonArray("mentions")?.map { it.asLong }.orEmpty()
                        Reply(201, obj("comment" to commentJson(newComment(target, caller.id, content, parent, images, videos, mentions, gifs, sticker, body.string("external_link_url")), caller)))
                    }
                }
            }
            one == null -> error(404, "path", "$method $path not found")
            comment == null -> error(404, "comment", "not found")
            method == "GET" && one.groupValues[2].isEmpty() && path.startsWith("/api/v1/") -> Reply(200, obj("comment" to commentJson(comment, caller)))
            method == "PATCH" && one.groupValues[2].isEmpty() && path.startsWith("/api/v2/") -> when {
                comment.authorId != caller.id -> error(403, "comment", "is not yours")
                body.string("content").isNullOrBlank() && comment.images.isEmpty() && comment.videos.isEmpty() -> error(422, "content", "can't be blank")
                else -> {
                    body.string("content")?.let { comment.content = it }
                    body.getAsJsonArray("mentions")?.let { list -> comment.mentions = list.map { it.asLong } }
                    comment.edited = true
                    Reply(200, obj("comment" to commentJson(comment, caller)))
                }
            }
            method == "DELETE" && one.groupValues[2].isEmpty() && path.startsWith("/api/v1/") -> when {
                comment.authorId != caller.id -> error(403, "comment", "is not yours")
                else -> {
                    // Its replies go with it.
                    comments.values.removeIf { it.id == comment.id || it.replyToId == comment.id }
                    Reply(204, null)
                }
            }
            method == "GET" && one.groupValues[2] == "/replies" ->
                commentsPage(comments.values.filter { it.replyToId == comment.id }, "replies", path, query, exchange, caller)
            one.groupValues[2] == "/like" && method == "POST" -> { comment.likes += caller.id; Reply(201, JsonObject()) }
            one.groupValues[2] == "/like" && method == "DELETE" -> { comment.likes -= caller.id; Reply(204, null) }
            one.groupValues[2] == "/reports" && method == "POST" -> {
                val reason = body.string("reason")
                if (reason.isNullOrBlank()) error(422, "reason", "can't be blank")
                else CommentReport(nextId++, caller.id, comment.id, reason).let { report ->
                    commentReports += report
                    Reply(201, obj("report" to obj("id" to report.id, "author_id" to caller.id, "reportable_type" to "Comment",
                        "reportable_id" to comment.id, "reason" to reason)))
                }
            }
            else -> error(404, "path", "$method $path not found")
        }
    }

    /**
     * A comment with the next time after the last one's (to the millisecond), so that a time names one comment; a reply to a
     * reply answers that reply's comment, as replies are one level deep.
     */
    private fun newComment(target: String, authorId: Long, content: String, parent: Comment?, images: List<JsonObject>, videos: List<JsonObject>, mentions: List<Long>,
        gifs: List<JsonObject> = emptyList(), sticker: JsonObject? = null, link: String? = null): Comment {
        val last = comments.values.maxOfOrNull { it.publishedAt }
        val now = Instant.now().truncatedTo(ChronoUnit.MILLIS).let { if (last != null && !it.isAfter(last)) last.plusMillis(1) else it }
        return Comment(nextId++, target, authorId, content, now, parent?.let { it.replyToId ?: it.id }, images, videos, mentions, gifs = gifs, sticker = sticker, link = link).also { comments[it.id] = it }
    }

    /**
     * One page of the comments (or replies) under [key], as GET .../comments takes its query: "after_timestamp" (a time; the
     * newest first when absent), "sort_order" desc (the comments at or before it, newest first) or asc (those after it, oldest
     * first) and "limit" (20 unless given). The app sends limit and sort_order twice, the path's fixed values first and then
     * its own, and the last one is taken. "meta.next" is the full address of the next page (further in the same order), or null.
     */
    private fun commentsPage(list: List<Comment>, key: String, path: String, query: Map<String, String>, exchange: HttpExchange, caller: Account): Reply {
        val ascending = query["sort_order"] == "asc"
        val limit = query["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val after = try {
            // A "+" of the time's offset that was not encoded arrives as a space.
            query["after_timestamp"]?.takeIf { it.isNotBlank() }?.replace(' ', '+')?.let { OffsetDateTime.parse(it).toInstant() }
        } catch (e: DateTimeException) {
            return error(422, "after_timestamp", "is not a valid time")
        }
        val sorted = list.filter { after == null || if (ascending) it.publishedAt.isAfter(after) else !it.publishedAt.isAfter(after) }
            .let { if (ascending) it.sortedBy { c -> c.publishedAt } else it.sortedByDescending { c -> c.publishedAt } }
        val shown = sorted.take(limit)
        val next = if (sorted.size > limit) {
            // Times name one comment each, so the page after the last one shown starts just past it.
            val from = shown.last().publishedAt.let { if (ascending) it else it.minusMillis(1) }
            "http://${exchange.requestHeaders.getFirst("Host")}$path?after_timestamp=${java.net.URLEncoder.encode(from.toString(), "UTF-8")}" +
                "&limit=$limit&sort_order=${if (ascending) "asc" else "desc"}"
        } else null
        return Reply(200, obj(key to shown.map { commentJson(it, caller) }, "meta" to obj("next" to next, "total_count" to list.size)))
    }

    /** A comment as [viewer] sees it; its hashtags and the "@name" of each mentioned member are found in its content. */
    private fun commentJson(comment: Comment, viewer: Account): JsonObject {
        val author = accounts[comment.authorId]
        fun indices(range: IntRange) = listOf(range.first, range.last + 1)
        return obj(
            "id" to comment.id.toString(), "content" to comment.content, "published_at" to comment.publishedAt.toString(),
            "edited" to comment.edited, "liked" to (viewer.id in comment.likes), "likes_count" to comment.likes.size,
            "replies_count" to comments.values.count { it.replyToId == comment.id }, "reply_to_id" to comment.replyToId?.toString(),
            "user_id" to comment.authorId.toString(),
            "author" to obj("id" to comment.authorId.toString(), "display_name" to author?.fields?.string("display_name"),
                "relationship" to author?.let { relationship(it, viewer) }, "accepts_friends_requests" to true,
                "verified" to (author?.fields?.get("verified")?.asBoolean ?: false), "avatar" to author?.fields?.get("avatar")),
            "images" to comment.images, "videos" to comment.videos, "gifs" to comment.gifs, "sticker" to comment.sticker,
            "media_type" to when { comment.images.isNotEmpty() -> "image"; comment.videos.isNotEmpty() -> "video"; comment.gifs.isNotEmpty() -> "gif"; else -> "none" },
            "hashtags" to Regex("#(\\w+)").findAll(comment.content).map { obj("text" to it.value, "indices" to indices(it.range)) }.toList(),
            "mentions" to comment.mentions.mapNotNull { id ->
                accounts[id]?.fields?.string("display_name")?.let { comment.content.indexOf("@$it").takeIf { at -> at >= 0 }?.let { at -> obj("user_id" to id, "indices" to indices(at..at + it.length)) } }
            },
            "external_links" to listOfNotNull(comment.link?.let { linkCard(it) })
        )
    }

    /** Each account uploads under its own key prefix. */
    private fun uploadPrefix(account: Account) = "uploads/${account.id}"

    /**
     * The image (or video) the app uploaded to the S3 stand-in as [name] (the name S3Uploader gives a file, its key
     * "{key prefix}/{name}_{file name}"), as a comment lists it, or null when the caller uploaded none by that name.
     */
    private fun uploaded(caller: Account, name: String, video: Boolean): JsonObject? {
        val store = s3 ?: return null
        val key = store.keys(UPLOAD_BUCKET).lastOrNull { it.startsWith("${uploadPrefix(caller)}/${name}_") } ?: return null
        val url = store.objectUrl(UPLOAD_BUCKET, key)
        if (video) return obj("id" to (nextId++).toString(), "versions" to obj("low_quality" to obj("base_url" to url)), "playlist_url" to url, "thumbnail_url" to null)
        val image = try { javax.imageio.ImageIO.read(store.content(UPLOAD_BUCKET, key)!!.inputStream()) } catch (e: IOException) { null }
        return obj("id" to nextId++, "versions" to obj("original" to obj("base_url" to url, "width" to (image?.width ?: 0), "height" to (image?.height ?: 0))))
    }

    // ---- live streams and their chat ----

    /** The account's live streams by id, in order of creation, with the state each is in ("created", "standby", "live"). */
    fun liveStreams(email: String): Map<Long, String> = synchronized(lock) { liveStreams.values.filter { it.ownerId == accountId(email) }.associate { it.id to it.state } }

    /** The viewer counts the stream's broadcaster reported, oldest first. */
    fun viewerCounts(streamId: Long): List<Long> = synchronized(lock) { liveStreams[streamId]?.viewerCounts?.toList().orEmpty() }

    /** Sends a chat message to the stream as [email] would (POST /api/v2/livestreams/{id}/messages). */
    fun postChatMessage(streamId: Long, email: String, content: String) = synchronized(lock) {
        chatMessage(liveStreams.getValue(streamId), accounts.getValue(accountId(email)), UUID.randomUUID().toString(), content)
    }

    private fun liveRoute(method: String, path: String, body: JsonObject, caller: Account): Reply {
        val one = Regex("/api/v2/livestreams/(\\d+)(/viewers|/messages)?").matchEntire(path)
        val stream = one?.let { liveStreams[it.groupValues[1].toLong()] }
        val ping = Regex("/api/v1/chat_sessions/(\\d+)/ping").matchEntire(path)
        val role = caller.fields.string("role")
        return when {
            method == "POST" && path == "/api/v2/livestreams" ->
                if (role != "artist" && role != "administrator") error(403, "user", "can not stream")
                else LiveStream(nextId++, caller.id, body.string("group_key")).let { created ->
                    liveStreams[created.id] = created
                    Reply(201, obj("livestream" to liveStreamJson(created)))
                }
            method == "POST" && path == "/api/v1/chat_sessions" -> {
                val max = configuration.int("max_chat_users") ?: 0
                if (max > 0 && caller.id !in chatSessions.values && chatSessions.values.toSet().size >= max) error(422, "chat_session", "unavailable")
                else (nextId++).let { id -> chatSessions[id] = caller.id; Reply(201, obj("chat_session" to obj("id" to id))) }
            }
            method == "POST" && ping != null ->
                if (chatSessions[ping.groupValues[1].toLong()] == caller.id) Reply(200, JsonObject()) else error(404, "chat_session", "not found")
            stream == null -> error(404, "livestream", "not found")
            one.groupValues[2] == "/viewers" && method == "POST" -> {
                if (stream.ownerId != caller.id) return error(403, "livestream", "is not yours")
                stream.viewerCounts += body.get("count")?.asLong ?: return error(422, "count", "can't be blank")
                Reply(201, JsonObject())
            }
            one.groupValues[2] == "/messages" && method == "GET" -> Reply(200, obj("livestream_messages" to stream.messages.asReversed()))
            one.groupValues[2] == "/messages" && method == "POST" -> {
                val content = body.string("content")
                if (content.isNullOrBlank()) error(422, "content", "can't be blank")
                else Reply(201, obj("livestream_message" to chatMessage(stream, caller, body.string("uuid") ?: UUID.randomUUID().toString(), content)))
            }
            one.groupValues[2].isEmpty() && method == "GET" -> Reply(200, obj("livestream" to liveStreamJson(stream)))
            one.groupValues[2].isEmpty() && (method == "PATCH" || method == "PUT") -> {
                if (stream.ownerId != caller.id) return error(403, "livestream", "is not yours")
                val state = body.string("state")
                if (state != "standby" && state != "live") return error(422, "state", "is not valid")
                stream.state = state
                body.string("broadcast_id")?.let { stream.broadcastId = it }
                body.string("push_enabled")?.let { stream.pushEnabled = it.toBoolean() }
                Reply(200, obj("livestream" to liveStreamJson(stream)))
            }
            else -> error(404, "path", "$method $path not found")
        }
    }

    /** A player plays the broadcast by its id, through the broadcasting service's application. */
    private fun liveStreamJson(stream: LiveStream): JsonObject = obj(
        "id" to stream.id, "group_key" to stream.groupKey, "state" to stream.state, "broadcast_application_id" to broadcastApplicationId,
        "view_application_id" to broadcastApplicationId, "resource_uri" to stream.broadcastId
    )

    /** Keeps the message and publishes it on the stream's chat channel, as {"object": [message]}. */
    private fun chatMessage(stream: LiveStream, author: Account, uuid: String, content: String): JsonObject {
        val message = obj("id" to (nextId++).toString(), "uuid" to uuid, "livestream_id" to stream.id.toString(), "content" to content,
            "sent_at" to Instant.now().toString(), "author" to obj("id" to author.id, "display_name" to author.fields.string("display_name"),
                "verified" to (author.fields.get("verified")?.asBoolean ?: false), "avatar_url" to ""))
        stream.messages += message
        val prefix = configuration.getAsJsonObject("pubnub")?.string("prefix").orEmpty()
        pubnub?.publish("${prefix}livestreams.${stream.id}", obj("object" to listOf(message)).toString())
        return message
    }

    // ---- friends, friend requests and conversations ----

    private fun messagingRoute(method: String, path: String, query: Map<String, String>, body: JsonObject, me: Account): Reply {
        val conversation = Regex("/api/v1/conversations/(\\d+)").matchEntire(path)?.let { conversations[it.groupValues[1].toLong()] }
            ?.takeIf { me.id in it.memberIds }
        val conversationPart = Regex("/api/v1/conversations/(\\d+)/(messages|membership)").matchEntire(path)
        val inConversation = conversationPart?.let { conversations[it.groupValues[1].toLong()] }?.takeIf { me.id in it.memberIds }
        val part = conversationPart?.groupValues?.get(2)
        val messageRead = Regex("/api/v1/messages/(\\d+)/mark_as_read").matchEntire(path)
        val requestAction = Regex("/api/v1/friend_requests/(\\d+)(/accept|/ignore)?").matchEntire(path)
        // The app names a request by its id or, as its friend screens do, by the other member's id.
        val request = requestAction?.groupValues?.get(1)?.toLong()?.let { id ->
            friendRequests.firstOrNull { it.id == id } ?: friendRequests.lastOrNull {
                it.state == "pending" && ((it.senderId == id && it.receiverId == me.id) || (it.senderId == me.id && it.receiverId == id))
            }
        }
        val action = requestAction?.groupValues?.get(2)
        val unfriend = Regex("/api/v1/friendships/(\\d+)").matchEntire(path)
        return when {
            method == "GET" && path == "/api/v1/conversations" ->
                page(conversationsOf(me.id), query, path) { "conversations" to it.map { c -> conversationJson(c, me) } }
            method == "POST" && path == "/api/v1/conversations" -> {
                val recipients = body.getAsJsonArray("recipient_ids")?.map { it.asLong }.orEmpty().toSet()
                when {
                    recipients.isEmpty() || recipients.any { it !in accounts } -> error(422, "recipient_ids", "are invalid")
                    else -> Reply(201, obj("conversation" to conversationJson(conversationOf(recipients + me.id), me)))
                }
            }
            method == "GET" && conversation != null -> Reply(200, obj("conversation" to conversationJson(conversation, me)))
            inConversation != null && part == "messages" && method == "GET" ->
                page(inConversation.messages.asReversed(), query, path) { "messages" to it.map { m -> messageJson(m, me) } }
            inConversation != null && part == "messages" && method == "POST" -> {
                val content = body.string("content")?.takeIf { it.isNotBlank() } ?: return error(422, "content", "can't be blank")
                Reply(201, obj("message" to messageJson(newMessage(inConversation, me.id, content), me)))
            }
            inConversation != null && part == "membership" && method == "DELETE" -> {
                inConversation.memberIds.remove(me.id)
                Reply(204, null)
            }
            method == "POST" && messageRead != null -> {
                val id = messageRead.groupValues[1].toLong()
                val owner = conversations.values.firstOrNull { c -> me.id in c.memberIds && c.messages.any { it.id == id } }
                    ?: return error(404, "message", "not found")
                // A message is read with every one before it, so an older one marks nothing back as unread.
                owner.lastRead.merge(me.id, id, ::maxOf)
                publishCounts(me)
                Reply(204, null)
            }
            method == "GET" && path == "/api/v1/friendships" -> {
                val term = query["query"]?.lowercase()
                val friends = friendsOf(me.id).filter { term == null || it.fields.string("display_name").orEmpty().lowercase().contains(term) }
                page(friends, query, path) { "friendships" to it.map { f -> obj("friend" to userJson(f, me)) } }
            }
            method == "DELETE" && unfriend != null -> {
                friendships.remove(setOf(me.id, unfriend.groupValues[1].toLong()))
                Reply(204, null)
            }
            method == "GET" && path == "/api/v1/friend_requests" -> {
                val incoming = query["direction"] != "outgoing"
                val requests = friendRequests.filter { (if (incoming) it.receiverId else it.senderId) == me.id }
                    .filter { it.state == (query["state"] ?: it.state) }
                page(requests.asReversed(), query, path) { "friend_requests" to it.map { r -> friendRequestJson(r, me) } }
            }
            method == "POST" && path == "/api/v1/friend_requests" -> {
                val to = body.get("recipient_id")?.takeUnless { it.isJsonNull }?.asLong?.let { accounts[it] }
                when {
                    to == null || to.id == me.id -> error(422, "recipient_id", "is invalid")
                    setOf(me.id, to.id) in friendships -> error(422, "recipient_id", "is already a friend")
                    else -> Reply(201, obj("friend_request" to friendRequestJson(newFriendRequest(me.id, to.id), me)))
                }
            }
            request != null && method == "POST" && !action.isNullOrEmpty() -> when {
                request.receiverId != me.id || request.state != "pending" -> error(422, "friend_request", "is not pending for you")
                action == "/accept" -> {
                    request.state = "accepted"
                    friendships += setOf(request.senderId, request.receiverId)
                    Reply(204, null)
                }
                else -> {
                    request.state = "ignored"
                    Reply(204, null)
                }
            }
            request != null && method == "DELETE" && action.isNullOrEmpty() && request.senderId == me.id -> {
                request.state = "cancelled"
                Reply(204, null)
            }
            method == "GET" && path == "/api/v1/accounts" -> {
                val term = query["query"].orEmpty().lowercase()
                val found = accounts.values.filter { it.id != me.id && it.fields.string("display_name").orEmpty().lowercase().contains(term) }
                page(found, query, path) { "users" to it.map { a -> userJson(a, me) } }
            }
            else -> error(404, "path", "$method $path not found")
        }
    }

    private fun Post.publishedAt(): Instant = scheduledAt ?: createdAt

    /** One page of the posts, as the caller sees them. */
    private fun page(list: List<Post>, path: String, query: Map<String, String>, caller: Account): Reply =
        page(list, query, path) { "posts" to it.map { post -> postJson(post, caller) } }

    private fun postJson(post: Post, caller: Account): JsonObject {
        val author = accounts[post.authorId]
        return obj(
            "id" to post.id, "content" to post.content, "wall" to post.wall, "edited" to post.edited,
            "likes_count" to post.likes.size, "liked" to (caller.id in post.likes), "comments_count" to comments.values.count { it.target == "posts/${post.id}" }, "share_links_count" to 0,
            "sponsored" to false, "exclusive" to false, "commentable" to true, "likeable" to true, "shareable" to true,
            "commenting_enabled" to true, "published_at" to post.publishedAt().toString(),
            "scheduled_at" to post.scheduledAt?.toString(), "media_type" to "none",
            "author" to obj("id" to post.authorId, "display_name" to author?.fields?.string("display_name"),
                "relationship" to if (post.authorId == caller.id) "self" else "none", "verified" to (author?.fields?.get("verified")?.asBoolean ?: false)),
            "images" to emptyList<Any>(), "videos" to emptyList<Any>(), "gifs" to emptyList<Any>(),
            "mentions" to emptyList<Any>(), "hashtags" to emptyList<Any>(), "external_links" to emptyList<Any>()
        ).apply {
            findGroup(post.wall)?.let { add("group", groupJson(it, caller)) }
            post.extra.entrySet().forEach { (key, value) -> add(key, value.deepCopy()) }
            addProperty("share_links_count", postShareLinks.values.count { it == post.id })
            getAsJsonObject("poll")?.getAsJsonArray("questions")?.forEach { question ->
                val q = question.asJsonObject
                val voters = pollVotes[q.get("id").asLong].orEmpty()
                q.addProperty("votes_count", (q.get("votes_count")?.asInt ?: 0) + voters.size)
                q.addProperty("voted", caller.id in voters)
            }
        }
    }

    /** A new or edited post's settings: subscriber-only (locked to the premium plan), sharing disabled, members notified. */
    private fun applySettings(post: Post, body: JsonObject) {
        body.get("subscriber_only")?.takeIf { it.isJsonPrimitive }?.let {
            if (it.asBoolean) post.extra.add("subscription_plan_restrictions", JsonArray().apply { add(obj("subscription" to obj("name" to "premium"))) })
            else post.extra.remove("subscription_plan_restrictions")
        }
        body.get("exclusive")?.takeIf { it.isJsonPrimitive }?.let { post.extra.addProperty("exclusive", it.asBoolean); post.extra.addProperty("shareable", !it.asBoolean) }
        body.get("notify")?.takeIf { it.isJsonPrimitive }?.let { post.extra.addProperty("notify", it.asBoolean) }
    }

    /** The reasons the posts were reported for, with the post's id. */
    fun postReports(): List<Pair<Long, String>> = synchronized(lock) { postReports.map { it.first to it.third } }

    /** Whether [email] muted the post's notifications. */
    fun postMuted(id: Long, email: String): Boolean = synchronized(lock) { (accountId(email) to id) in postNotificationBlocks }

    /** The post's settings as they were last sent: "subscriber_only", "exclusive", "notify". */
    fun postSettings(id: Long): Map<String, Boolean> = synchronized(lock) {
        val extra = posts[id]?.extra ?: return emptyMap()
        mapOf("subscriber_only" to extra.has("subscription_plan_restrictions"), "exclusive" to (extra.get("exclusive")?.asBoolean ?: false), "notify" to (extra.get("notify")?.asBoolean ?: false))
    }

    /** The post's scheduled time, or null. */
    fun postScheduledAt(id: Long): Instant? = synchronized(lock) { posts[id]?.scheduledAt }

    /** Another member's account, as the viewer sees it. */
    private fun membersRoute(path: String, viewer: Account): Reply {
        val account = Regex("/api/v1/accounts/(\\d+)").matchEntire(path)
        return when {
            account != null -> accounts[account.groupValues[1].toLong()]
                ?.let { Reply(200, obj("user" to memberJson(it, viewer))) }
                ?: error(404, "user", "not found")
            else -> error(404, "path", "GET $path not found")
        }
    }

    /**
     * An account as another member sees it: no email; the relationship, the pending friend request between them and
     * the friendship from the viewer's side; whether the viewer follows it; its counts.
     */
    private fun memberJson(account: Account, viewer: Account): JsonObject = account.fields.deepCopy().apply {
        addProperty("id", account.id)
        addProperty("relationship", relationship(account, viewer))
        if (!has("accepts_friend_requests")) addProperty("accepts_friend_requests", true)
        addProperty("followable", account.id != viewer.id)
        addProperty("followed", (viewer.id to account.id) in follows)
        add("friend_request", friendRequests.lastOrNull { it.state == "pending" && setOf(it.senderId, it.receiverId) == setOf(account.id, viewer.id) }
            ?.let { friendRequestJson(it, viewer) } ?: JsonNull.INSTANCE)
        add("friendship", if (setOf(account.id, viewer.id) in friendships) obj("id" to account.id, "friend" to userJson(account, viewer)) else JsonNull.INSTANCE)
        counts(account).forEach { (key, value) -> addProperty(key, value) }
    }

    private fun counts(account: Account): Map<String, Int> = mapOf(
        "friends_count" to friendsOf(account.id).size, "followers_count" to follows.count { it.second == account.id },
        "followed_users_count" to follows.count { it.first == account.id }, "posts_count" to posts.values.count { it.authorId == account.id }
    )

    /** A member's friends, followers and followed members (paged), following and blocking members, and reporting them. */
    private fun profilesRoute(method: String, path: String, query: Map<String, String>, body: JsonObject, me: Account): Reply {
        val list = Regex("/api/v2/users/(\\d+)/(friends|followed_users|following_users)").matchEntire(path)
        val followed = Regex("/api/v2/followed_users/(\\d+)").matchEntire(path)?.let { accounts[it.groupValues[1].toLong()] }
        val action = Regex("/api/v1/accounts/(\\d+)/(ignore|reports)").matchEntire(path)
        val target = action?.let { accounts[it.groupValues[1].toLong()] }
        return when {
            method == "GET" && list != null -> {
                val id = list.groupValues[1].toLong()
                val users = when (list.groupValues[2]) {
                    "friends" -> friendsOf(id)
                    "followed_users" -> follows.filter { it.first == id }.mapNotNull { accounts[it.second] }
                    else -> follows.filter { it.second == id }.mapNotNull { accounts[it.first] }
                }
                page(users, query, path) { "users" to it.map { user -> userJson(user, me) } }
            }
            followed != null && followed.id == me.id -> error(422, "user", "can't be followed by itself")
            followed != null && method == "PUT" -> { follows += me.id to followed.id; Reply(204, null) }
            followed != null && method == "DELETE" -> { follows -= me.id to followed.id; Reply(204, null) }
            target != null && target.id == me.id -> error(422, "user", "is yourself")
            target != null && action?.groupValues?.get(2) == "ignore" -> {
                // A block ends the friendship, the follows either way and the pending friend requests between them.
                blocks += me.id to target.id
                friendships.remove(setOf(me.id, target.id))
                follows.removeAll { it == me.id to target.id || it == target.id to me.id }
                friendRequests.filter { it.state == "pending" && setOf(it.senderId, it.receiverId) == setOf(me.id, target.id) }.forEach { it.state = "ignored" }
                Reply(204, null)
            }
            target != null -> {
                val reason = body.get("body")?.takeIf { it.isJsonPrimitive }?.asString ?: body.string("reason")
                if (reason.isNullOrBlank()) error(422, "reason", "can't be blank")
                else { userReports += UserReport(me.id, target.id, reason); Reply(201, JsonObject()) }
            }
            else -> error(404, "user", "not found")
        }
    }

    // ---- groups: membership, requests and member lists ----

    private fun findGroup(key: String): Pair<JsonObject, MutableSet<Long>>? = groups.firstOrNull { it.first.string("key") == key }

    /** The group as [viewer] sees it: its members count, the viewer's membership status and role. */
    private fun groupJson(group: Pair<JsonObject, MutableSet<Long>>, viewer: Account): JsonObject = group.first.deepCopy().apply {
        val key = string("key")
        addProperty("members_count", group.second.size)
        addProperty("membership_status", when (viewer.id) {
            in group.second -> "member"
            in groupRequests[key].orEmpty() -> "requested"
            else -> "not_member"
        })
        addProperty("user_role", if (viewer.id in groupAdmins[key].orEmpty()) "admin" else "user")
    }

    /** Whether the member joined the group (or, for a null key, the community) within the last 30 days. */
    private fun isNew(groupKey: String?, id: Long): Boolean =
        (joinedAt[groupKey to id] ?: joinedAt[null to id])?.isAfter(Instant.now().minus(30, ChronoUnit.DAYS)) == true

    /**
     * A group, its members, admins and new members (20 a page), joining it (a public or mandatory group at once, any other
     * by a request), leaving it, cancelling the caller's request, and its admins' list and answers of the requests.
     */
    private fun groupsRoute(method: String, path: String, query: Map<String, String>, viewer: Account): Reply {
        val parts = Regex("/api/v2/groups/([^/]+)(/[^/]+)?(?:/(\\d+)/(approve|ignore))?").matchEntire(path) ?: return error(404, "path", "$method $path not found")
        val key = parts.groupValues[1]
        val group = findGroup(key) ?: return error(404, "group", "not found")
        val members = group.second
        val isAdmin = viewer.id in groupAdmins[key].orEmpty()
        val requests = groupRequests.getOrPut(key) { LinkedHashSet() }
        fun users(ids: List<Long>) = page(ids.mapNotNull { accounts[it] }, query, path) { "users" to it.map { a -> memberJson(a, viewer) } }
        return when ("$method ${parts.groupValues[2]}") {
            "GET " -> Reply(200, obj("group" to groupJson(group, viewer)))
            "GET /members" -> users(members.sorted())
            "GET /admin_members" -> users(members.filter { it in groupAdmins[key].orEmpty() }.sorted())
            "GET /new_members" -> users(members.filter { isNew(key, it) }.sortedByDescending { joinedAt[key to it] ?: joinedAt[null to it] })
            "POST /membership" -> when {
                viewer.id in members -> error(422, "group", "already joined")
                group.first.string("membership_type")?.lowercase() in setOf("public", "mandatory") -> {
                    members += viewer.id
                    requests -= viewer.id
                    joinedAt[key to viewer.id] = Instant.now()
                    Reply(201, obj("group_membership" to groupJson(group, viewer)))
                }
                else -> {
                    requests += viewer.id
                    Reply(201, obj("group_membership_request" to obj("group" to groupJson(group, viewer), "user" to memberJson(viewer, viewer))))
                }
            }
            "DELETE /membership" -> if (members.remove(viewer.id)) {
                groupAdmins[key]?.remove(viewer.id)
                Reply(204, null)
            } else error(422, "group", "not a member")
            "DELETE /membership_request" -> if (requests.remove(viewer.id)) Reply(204, null) else error(404, "membership_request", "not found")
            "GET /membership_requests" -> if (!isAdmin) error(403, "group", "not an admin") else
                page(requests.mapNotNull { accounts[it] }, query, path) { "group_membership_requests" to it.map { a -> obj("group" to groupJson(group, a), "user" to memberJson(a, viewer)) } }
            "POST /membership_requests" -> {
                val id = parts.groupValues[3].toLongOrNull() ?: return error(404, "path", "$method $path not found")
                when {
                    !isAdmin -> error(403, "group", "not an admin")
                    !requests.remove(id) -> error(404, "membership_request", "not found")
                    parts.groupValues[4] == "approve" -> {
                        members += id
                        joinedAt[key to id] = Instant.now()
                        Reply(204, null)
                    }
                    else -> Reply(204, null)
                }
            }
            else -> error(404, "path", "$method $path not found")
        }
    }

    // ---- member search and hashtags ----

    /** A JSON value as strings: each element of an array, or the value itself. */
    private fun JsonElement.texts(): List<String> = when {
        isJsonArray -> asJsonArray.filterNot { it.isJsonNull }.map { it.asString }
        isJsonNull -> emptyList()
        else -> listOf(asString)
    }

    /** The account's value of a custom user field, found by the field's id or name. */
    private fun customValue(account: Account, field: String): String? {
        val id = customUserFields.firstOrNull { it.string("name") == field }?.int("id")?.toString() ?: field
        return account.fields.getAsJsonArray("custom_user_values")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("field_id")?.asString == id }?.string("value")
    }

    /**
     * Whether the account passes one filter of a member search. A "custom_user_field_equals" filter (its id a custom user
     * field's id or name) passes when the account's value of that field is one of the filter's values; a
     * "custom_user_field_range" filter when the field's number is within its "min" and "max" fields. In any other filter
     * each field must hold: "group_key" membership of one of the groups, "group_admin" being an admin of them, "new_to_group"
     * having joined them and "new_to_community" the community in the last 30 days; any other field compares the account's
     * own field of that name: a text it contains (ignoring case), another value it equals.
     */
    private fun passes(account: Account, filter: JsonObject): Boolean {
        val fields = filter.getAsJsonArray("fields")?.map { it.asJsonObject }.orEmpty()
            .filter { it.get("value")?.isJsonNull == false }.associate { it.string("name")!! to it.get("value") }
        val field = filter.string("id") ?: ""
        val groupKeys = fields["group_key"]?.texts() ?: groups.mapNotNull { it.first.string("key") }
        return when (filter.string("name")) {
            "custom_user_field_equals" -> fields.values.all { customValue(account, field) in it.texts() }
            "custom_user_field_range" -> {
                val number = customValue(account, field)?.toDoubleOrNull() ?: return false
                fields.all { (name, value) -> if (name == "min") number >= value.asDouble else number <= value.asDouble }
            }
            else -> fields.all { (name, value) ->
                when (name) {
                    "group_key" -> groupKeys.any { account.id in findGroup(it)?.second.orEmpty() }
                    "group_admin" -> !value.asBoolean || groupKeys.any { account.id in groupAdmins[it].orEmpty() }
                    "new_to_group" -> !value.asBoolean || groupKeys.any { account.id in findGroup(it)?.second.orEmpty() && isNew(it, account.id) }
                    "new_to_community" -> !value.asBoolean || isNew(null, account.id)
                    else -> account.fields.get(name)?.takeUnless { it.isJsonNull }.let { own ->
                        if (value.isJsonPrimitive && value.asJsonPrimitive.isString) own?.asString.orEmpty().contains(value.asString, ignoreCase = true)
                        else own == value
                    }
                }
            }
        }
    }

    /**
     * The accounts the caller can mention: the others whose display name holds the "display_name" text (ignoring case),
     * whatever the "post_id".
     */
    private fun mentionables(query: Map<String, String>, path: String, caller: Account): Reply {
        val term = query["display_name"].orEmpty().lowercase()
        val found = accounts.values.filter { it.id != caller.id && it.fields.string("display_name").orEmpty().lowercase().contains(term) }
        return page(found, query, path) { "users" to it.map { a -> userJson(a, caller) } }
    }

    /** A hashtag's text as the server keeps it: without its "#", in lower case. */
    private fun tagOf(text: String) = text.trim().removePrefix("#").lowercase()

    /** The number of published posts that carry each hashtag. */
    private fun hashtagCounts(): Map<String, Int> = posts.values.filter { it.scheduledAt?.isAfter(Instant.now()) != true }
        .flatMap { post -> Regex("#(\\w+)").findAll(post.content).map { tagOf(it.groupValues[1]) }.toSet() }
        .groupingBy { it }.eachCount()

    private fun hashtagJson(tag: String, count: Int) = obj("text" to "#$tag", "count" to count, "thumbnail_url" to null)

    /**
     * The member search (20 results a page; a next page is asked for with the same filters), its filters' schema, hashtags by
     * their text (the most used first; an empty text lists them all), the caller's followed hashtags, following and
     * unfollowing one, and the posts that carry one.
     */
    private fun searchRoute(method: String, path: String, query: Map<String, String>, body: JsonObject, caller: Account): Reply {
        val follow = Regex("/api/v2/hashtags/([^/]+)/follow").matchEntire(path)
        val tagged = Regex("/api/v2/hashtags/([^/]+)/posts").matchEntire(path)
        val followed = followedHashtags.getOrPut(caller.id) { LinkedHashSet() }
        return when {
            method == "GET" && path == "/api/v2/member_search/schema" -> Reply(200, memberSearchSchema)
            method == "POST" && path == "/api/v2/member_search" -> {
                val filters = body.getAsJsonArray("filters")?.map { it.asJsonObject }.orEmpty()
                val found = accounts.values.filter { account -> filters.all { passes(account, it) } }
                page(found, query, path) {
                    "results" to it.map { a ->
                        val location = a.fields.string("location").orEmpty()
                        obj("title" to a.fields.string("display_name"), "short_subtitle" to location, "long_subtitle" to location, "user" to userJson(a, caller))
                    }
                }.also { reply ->
                    val described = if (filters.isEmpty()) "${found.size} members" else "${found.size} members match ${filters.size} filters"
                    (reply.body as JsonObject).addProperty("search_description", described)
                }
            }
            method == "GET" && path == "/api/v2/hashtags" -> {
                val text = tagOf(query["text"].orEmpty())
                val found = hashtagCounts().filterKeys { it.contains(text) }.entries.sortedByDescending { it.value }
                Reply(200, obj("hashtags" to found.map { hashtagJson(it.key, it.value) }))
            }
            method == "GET" && path == "/api/v2/followed_hashtags" -> {
                val counts = hashtagCounts()
                page(followed.toList(), query, path) { "hashtags" to it.map { tag -> hashtagJson(tag, counts[tag] ?: 0) } }
            }
            follow != null && method == "PUT" -> {
                followed += tagOf(follow.groupValues[1])
                Reply(200, JsonObject())
            }
            follow != null && method == "DELETE" -> {
                followed -= tagOf(follow.groupValues[1])
                Reply(200, JsonObject())
            }
            tagged != null && method == "GET" -> {
                val tag = tagOf(tagged.groupValues[1])
                val now = Instant.now()
                page(posts.values.filter { it.scheduledAt?.isAfter(now) != true && Regex("#(\\w+)").findAll(it.content).any { m -> tagOf(m.groupValues[1]) == tag } }
                    .sortedByDescending { it.publishedAt() }, path, query, caller)
            }
            else -> error(404, "path", "$method $path not found")
        }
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

    // ---- music ----

    private fun musicRoute(path: String, query: Map<String, String>, exchange: HttpExchange): Reply {
        val album = Regex("/api/v1/music_albums/(\\d+)(/tracks)?").matchEntire(path)
        return when {
            path == "/api/v1/music_albums" -> {
                val type = query["album_type"]
                page(albums.values.filter { type == null || it.type == type }.map { it.json }, query, path) { "albums" to it }
            }
            album != null -> {
                val found = albums[album.groupValues[1].toLong()] ?: return error(404, "music_album", "not found")
                if (album.groupValues[2].isEmpty()) Reply(200, obj("album" to found.json))
                else Reply(200, obj("tracks" to found.tracks.map { track ->
                    val served = "track-${track.get("id").asLong}"
                    if (!mediaFiles.containsKey(served) || track.has("file")) track
                    else track.deepCopy().apply { add("file", obj("file_url" to "http://${exchange.requestHeaders.getFirst("Host")}/media/$served.wav")) }
                }))
            }
            else -> error(404, "path", "GET $path not found")
        }
    }

    /**
     * An article's asset and page, the likes of its asset (POST/DELETE /api/v1/assets/{asset id}/like), and the
     * caller's likes among the given posts or assets (GET /api/v2/account/likes, likeable_type Post or Asset).
     */
    private fun articlesAndLikesRoute(method: String, path: String, exchange: HttpExchange, caller: Account): Reply {
        val article = Regex("/api/v2/articles/(\\d+)/(asset|amp)").matchEntire(path)
        val like = Regex("/api/v1/assets/(\\d+)/like").matchEntire(path)
        return when {
            method == "GET" && article != null -> {
                val found = articles[article.groupValues[1].toLong()] ?: return error(404, "article", "not found")
                if (article.groupValues[2] == "amp") Reply(200, null, found.page.toByteArray(), "text/html; charset=utf-8")
                else Reply(200, obj("asset" to obj(
                    "id" to found.assetId, "name" to found.name, "file_type" to "Article", "premium_only" to false, "product_name" to null,
                    "content_tags" to emptyList<String>(), "meta" to null, "downloadable" to false,
                    "comments_count" to comments.values.count { it.target == "files/${found.id}" || it.target == "files/${found.assetId}" },
                    "likes_count" to found.likes.size,
                    "file" to obj("id" to found.id, "title" to found.name, "published_at" to Instant.now().toString(), "commentable" to true, "likeable" to true)
                )))
            }
            like != null -> {
                val found = articles.values.firstOrNull { it.assetId == like.groupValues[1].toLong() } ?: return error(404, "asset", "not found")
                if (method == "POST") found.likes += caller.id else found.likes -= caller.id
                Reply(if (method == "POST") 201 else 204, if (method == "POST") JsonObject() else null)
            }
            method == "GET" && path == "/api/v2/account/likes" -> {
                val type = parseQuery(exchange.requestURI.rawQuery)["likeable_type"]
                val ids = exchange.requestURI.rawQuery.orEmpty().split('&')
                    .filter { URLDecoder.decode(it.substringBefore('='), "UTF-8") == "likeable_ids[]" }.mapNotNull { it.substringAfter('=').toLongOrNull() }
                val liked = ids.filter { id ->
                    when (type) {
                        "Asset" -> articles.values.any { it.assetId == id && caller.id in it.likes }
                        "Comment" -> comments[id]?.likes?.contains(caller.id) == true
                        else -> posts[id]?.likes?.contains(caller.id) == true
                    }
                }
                Reply(200, obj("likes" to liked.map { obj("likeable_type" to type, "likeable_id" to it) }))
            }
            else -> error(404, "path", "$method $path not found")
        }
    }

    /** A video of a post or of the archive: answered, like the real backend, with a redirect to where the video is. */
    private fun video(id: String, exchange: HttpExchange): Reply {
        if (mediaFiles.containsKey("video-$id")) {
            exchange.responseHeaders.add("Location", "http://${exchange.requestHeaders.getFirst("Host")}/media/video-$id.wav")
            return Reply(302, null)
        }
        val file = archiveFolders.values.flatMap { it.files }.map { it.getAsJsonObject("file") }
            .firstOrNull { it != null && it.get("id")?.asString == id }
        val url = file?.string("file_url") ?: return error(404, "video", "not found")
        exchange.responseHeaders.add("Location", url)
        return Reply(302, null)
    }

    /** One page (query "page", from 1; "per_page", 20 unless given) of the items, with meta.next the next page's path. */
    private fun <T> page(items: List<T>, query: Map<String, String>, path: String, key: (List<T>) -> Pair<String, Any?>): Reply {
        val number = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = query["per_page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val shown = items.drop((number - 1) * size).take(size)
        val others = query.filterKeys { it != "page" }.entries.joinToString("") { "&${it.key}=${it.value}" }
        val next = if (number * size < items.size) "$path?page=${number + 1}$others" else null
        return Reply(200, obj(key(shown), "meta" to obj("first" to "$path?page=1$others", "next" to next, "total_count" to items.size)))
    }

    fun accountId(email: String): Long = checkNotNull(findAccount(email)) { "no account $email" }.id

    private fun friendsOf(id: Long): List<Account> = friendships.filter { id in it }.mapNotNull { pair -> accounts[pair.first { it != id }] }

    private fun newFriendRequest(senderId: Long, receiverId: Long): FriendRequest =
        friendRequests.firstOrNull { it.senderId == senderId && it.receiverId == receiverId && it.state == "pending" }
            ?: FriendRequest(nextId++, senderId, receiverId, "pending").also { friendRequests += it }

    /** The conversation with exactly these members, started if there is none. */
    private fun conversationOf(memberIds: Set<Long>): Conversation =
        conversations.values.firstOrNull { it.memberIds == memberIds }
            ?: Conversation(nextId++, memberIds.toMutableSet()).also { conversations[it.id] = it }

    private fun conversationsOf(id: Long): List<Conversation> = conversations.values.filter { id in it.memberIds }
        .sortedByDescending { c -> c.messages.lastOrNull()?.id ?: c.id }

    private fun newMessage(conversation: Conversation, authorId: Long, content: String): Message =
        Message(nextId++, conversation.id, authorId, content, Instant.now().truncatedTo(ChronoUnit.MILLIS)).also {
            conversation.messages += it
            conversation.lastRead[authorId] = it.id
            conversation.memberIds.filter { id -> id != authorId }.mapNotNull { id -> accounts[id] }.forEach { member ->
                publish(member, obj("type" to "message", "object" to messageJson(it, member)))
                publishCounts(member)
            }
        }

    /** The account's updates channel, as startup names it, when there is a PubNub stand-in to publish on. */
    private fun updatesChannel(account: Account): String? = pubnub?.let { "account_updates.${account.id}" }

    private fun publish(account: Account, update: JsonObject) {
        val channel = updatesChannel(account) ?: return
        val prefix = configuration.getAsJsonObject("pubnub")?.string("prefix").orEmpty()
        pubnub?.publish(prefix + channel, gson.toJson(update))
    }

    /** Publishes the account's unread counts, as the badges show them. */
    private fun publishCounts(account: Account) = publish(account, obj("type" to "notification_counts", "object" to obj(
        "unread_messages_count" to unreadMessages(account.id), "friend_requests_count" to pendingRequests(account.id),
        "unread_posts_count" to 0, "unread_posts_counts" to JsonObject(), "new_activities_count" to newActivities(account.id),
        "total_notifications_count" to unreadMessages(account.id) + pendingRequests(account.id) + newActivities(account.id),
        "calculated_at" to Instant.now().toString()
    )))

    private fun unreadMessages(id: Long): Int =
        conversationsOf(id).sumOf { c -> c.messages.count { it.authorId != id && it.id > (c.lastRead[id] ?: 0L) } }

    private fun pendingRequests(id: Long): Int = friendRequests.count { it.receiverId == id && it.state == "pending" }

    private fun newActivities(id: Long): Int = activities[id]?.count { !it.get("seen").asBoolean } ?: 0

    private fun relationship(account: Account, me: Account): String = when {
        account.id == me.id -> "self"
        setOf(account.id, me.id) in friendships -> "friend"
        friendRequests.any { it.state == "pending" && it.senderId == me.id && it.receiverId == account.id } -> "outgoing_friend_request"
        friendRequests.any { it.state == "pending" && it.senderId == account.id && it.receiverId == me.id } -> "incoming_friend_request"
        else -> "no_relation"
    }

    /** An account as others see it, with its relationship to [me]. */
    private fun userJson(account: Account, me: Account): JsonObject = obj(
        "id" to account.id, "display_name" to account.fields.string("display_name"), "relationship" to relationship(account, me),
        "accepts_friends_requests" to true, "verified" to (account.fields.get("verified")?.asBoolean ?: false),
        "avatar" to account.fields.get("avatar"), "friends_count" to friendsOf(account.id).size,
        "followers_count" to follows.count { it.second == account.id }, "followed_users_count" to follows.count { it.first == account.id },
        "posts_count" to posts.values.count { it.authorId == account.id }
    )

    private fun friendRequestJson(request: FriendRequest, me: Account): JsonObject = obj(
        "id" to request.id, "state" to request.state,
        "sender" to userJson(accounts.getValue(request.senderId), me), "receiver" to userJson(accounts.getValue(request.receiverId), me)
    )

    private fun messageJson(message: Message, me: Account): JsonObject = obj(
        "id" to message.id.toString(), "conversation_id" to message.conversationId.toString(), "content" to message.content,
        "sent_at" to message.sentAt.toString(), "author" to accounts[message.authorId]?.let { userJson(it, me) }
    )

    private fun conversationJson(conversation: Conversation, me: Account): JsonObject = obj(
        "id" to conversation.id.toString(),
        "memberships" to conversation.memberIds.mapNotNull { accounts[it] }.map {
            obj("last_read_message_id" to conversation.lastRead[it.id]?.toString(), "user" to userJson(it, me))
        },
        "last_message" to conversation.messages.lastOrNull()?.let { messageJson(it, me) }
    )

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
        val name = configuration.string("app_name")
        sentMail += "To: ${account.email}\nSubject: Your $name sign-in code\n\nYour sign-in code is $code. Enter it in the app to sign in.".also {
            println("backend: would email\n$it")
        }
        return Reply(201, JsonObject())
    }

    /**
     * The openid_connect callback: asks the configured identity provider's userinfo endpoint (named by its discovery
     * document) whose the access token is, and opens a session for the account with that email, made for a new member.
     */
    private fun openidConnect(body: JsonObject): Reply {
        val token = body.string("access_token") ?: return error(422, "access_token", "can't be blank")
        val host = configuration.getAsJsonObject("openid_connect")?.string("host") ?: return error(422, "openid_connect", "is not configured")
        val claims = try {
            val discovery = JsonParser.parseString(URL("https://$host/.well-known/openid-configuration").readText()).asJsonObject
            val userinfo = URL(discovery.string("userinfo_endpoint")).openConnection() as HttpURLConnection
            userinfo.setRequestProperty("Authorization", "Bearer $token")
            if (userinfo.responseCode != 200) return error(401, "access_token", "is invalid")
            JsonParser.parseString(userinfo.inputStream.reader().readText()).asJsonObject
        } catch (e: IOException) {
            return error(502, "openid_connect", "the identity provider did not answer: $e")
        }
        val email = claims.string("email") ?: return error(422, "email", "was not given by the identity provider")
        val account = findAccount(email) ?: newAccount(email, UUID.randomUUID().toString(), null, null).apply {
            claims.string("name")?.let { fields.addProperty("display_name", it) }
        }
        return Reply(201, sessionJson(newSession(account)))
    }

    private fun magicSession(body: JsonObject): Reply {
        val accountId = magicCodes.remove(body.string("code") ?: "") ?: return error(422, "code", "is invalid")
        return Reply(201, sessionJson(newSession(accounts.getValue(accountId))))
    }

    private fun newAccount(email: String, password: String, privacyVersion: Int?, termsVersion: Int?): Account {
        val fields = obj(
            "display_name" to email.substringBefore('@'), "relationship" to "self", "role" to "user",
            "can_push" to true, "verified" to false,
            "email_confirmation_required" to false, "email_confirmed" to false, "followed" to false,
            "followable" to false, "friends_count" to 0, "followers_count" to 0, "followed_users_count" to 0,
            "posts_count" to 0, "custom_user_values" to emptyList<Any>(), "trial_taken" to false,
            "agreed_legal" to obj("privacy_policy_version" to (privacyVersion ?: 0), "terms_conditions_version" to (termsVersion ?: 0)),
            "onboarding_completed" to false, "subscription_status" to "free"
        )
        return Account(nextId++, email, password, fields).also { accounts[it.id] = it; joinedAt[null to it.id] = Instant.now() }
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
        counts(account).forEach { (key, value) -> addProperty(key, value) }
        // the walls of the groups the account is a member of, unless its fields say otherwise
        if (!has("accessible_walls")) add("accessible_walls", gson.toJsonTree(groups.filter { account.id in it.second }.mapNotNull { it.first.string("key") }))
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
        "on_hold_android_subscription_purchases" to emptyList<Any>(), "updates_channel" to account?.let { updatesChannel(it) },
        "can_stream" to (account?.fields?.string("role") in setOf("artist", "administrator")),
        "is_artist" to (account?.fields?.string("role") in setOf("artist", "contributor")), "friend_requests_count" to (account?.let { pendingRequests(it.id) } ?: 0),
        "new_activities_total_count" to (account?.let { newActivities(it.id) } ?: 0),
        "unread_messages_count" to (account?.let { unreadMessages(it.id) } ?: 0)
    ).apply { startup.entrySet().forEach { (key, value) -> add(key, value) } }

    // ---- sticker packs and link previews ----

    private class Sticker(val id: String, val name: String, val imageUrl: String?)
    private class StickerPack(val id: Long, val json: JsonObject, val stickers: List<Sticker>)
    private val stickerPacks = LinkedHashMap<Long, StickerPack>()
    /** The stickers' and link cards' images, served at /images/{key}.png: sticker-{sticker id}, link-{index}. */
    private val servedImages = HashMap<String, ByteArray>()
    private class LinkPreview(val url: String, val title: String, val image: String?)
    private val linkPreviews = ArrayList<LinkPreview>()

    /**
     * Adds a sticker pack with a sticker for each of [stickerNames] (each one's image, a square in a colour of its
     * name, is served unless [images] gives its URL); the first sticker is the pack's thumbnail. [status] is "free"
     * or premium (any other). Listed by GET /api/v1/sticker_packs. Returns the pack's id.
     */
    fun addStickerPack(title: String, stickerNames: List<String>, status: String = "free", description: String = "",
        productName: String? = null, images: Map<String, String> = emptyMap()): Long = synchronized(lock) {
        val id = nextId++
        val stickers = stickerNames.map { name ->
            Sticker((nextId++).toString(), name, images[name]).also { if (it.imageUrl == null) servedImages["sticker-${it.id}"] = squarePng(name.hashCode()) }
        }
        stickerPacks[id] = StickerPack(id, obj("id" to id, "title" to title, "description" to description, "status" to status,
            "product_name" to productName), stickers)
        id
    }

    /** The sticker as the sticker packs and a comment carry it: {id, png: its image's versions}. */
    private fun stickerJson(sticker: Sticker): JsonObject = obj("id" to sticker.id, "png" to obj("id" to sticker.id.toLong(),
        "versions" to obj("original" to obj("base_url" to (sticker.imageUrl ?: "${baseUrl}images/sticker-${sticker.id}.png"),
            "extension" to "png", "mime_type" to "image/png", "width" to 300, "height" to 300))))

    /** The sticker of that id as a comment carries it, or null when no pack has it. */
    private fun stickerJson(stickerId: String): JsonObject? =
        stickerPacks.values.flatMap { it.stickers }.firstOrNull { it.id == stickerId }?.let { stickerJson(it) }

    /**
     * The preview card of [url] (its Open Graph title and image; without [image], a square in a colour of the title is
     * served): a POST /api/v2/external_links for it (with or without the scheme, with or without a trailing slash)
     * publishes the card on the PubNub stand-in.
     */
    fun addLinkPreview(url: String, title: String, image: String? = null) = synchronized(lock) {
        if (image == null) servedImages["link-${linkPreviews.size}"] = squarePng(title.hashCode())
        linkPreviews += LinkPreview(url, title, image ?: "images/link-${linkPreviews.size}.png")
    }

    /** The seed's "sticker_packs" [{title, description, status, product_name, stickers: [name]}] and "link_previews" [{url, title, image}]. */
    private fun loadStickersAndLinks(seed: JsonObject) {
        seed.getAsJsonArray("sticker_packs")?.forEach { entry ->
            val pack = entry.asJsonObject
            addStickerPack(pack.string("title") ?: "", pack.getAsJsonArray("stickers")?.map { it.asString }.orEmpty(),
                pack.string("status") ?: "free", pack.string("description") ?: "", pack.string("product_name"))
        }
        seed.getAsJsonArray("link_previews")?.forEach { entry ->
            val preview = entry.asJsonObject
            addLinkPreview(preview.string("url")!!, preview.string("title") ?: "", preview.string("image"))
        }
    }

    private fun stickersAndLinksRoute(method: String, path: String, query: Map<String, String>, caller: Account?): Reply = when {
        method == "GET" && path.startsWith("/images/") ->
            servedImages[path.removePrefix("/images/").removeSuffix(".png")]?.let { Reply(200, null, it, "image/png") } ?: error(404, "image", "not found")
        caller == null -> error(401, "session", "is invalid")
        method == "GET" && path == "/api/v1/sticker_packs" -> Reply(200, obj("sticker_packs" to stickerPacks.values.map { pack ->
            pack.json.deepCopy().apply {
                add("thumbnail", pack.stickers.firstOrNull()?.let { stickerJson(it) } ?: obj("id" to "0", "png" to null))
                add("stickers", gson.toJsonTree(pack.stickers.map { stickerJson(it) }))
            }
        }))
        method == "POST" && path == "/api/v2/external_links" -> {
            val url = query["url"]?.takeIf { it.isNotBlank() } ?: return error(422, "url", "can't be blank")
            publishLinkPreview(url)
            Reply(202, JsonObject())
        }
        else -> error(404, "path", "$method $path not found")
    }

    /**
     * Publishes the link's card, as the real backend does once it has read the page, on the channel the app listens on:
     * `<prefix>external_link_requests.<md5 of the url as requested>`; a link it has no card for gets {"external_link": null}.
     */
    /** The card of the link (its canonical address and Open Graph data), or null when none was given for it. */
    private fun linkCard(url: String): JsonObject? {
        fun bare(link: String) = link.trim().substringAfter("://").trimEnd('/').lowercase()
        return linkPreviews.lastOrNull { bare(it.url) == bare(url) }?.let {
            obj("canonical_url" to it.url, "og_metadata" to obj("og:url" to it.url, "og:title" to it.title,
                "og:image" to (it.image?.takeIf { image -> image.contains("://") } ?: "$baseUrl${it.image}"),
                "og:site_name" to java.net.URI(it.url).host, "og:description" to null))
        }
    }

    private fun publishLinkPreview(url: String) {
        val server = pubnub ?: return
        val card = obj("external_link" to linkCard(url))
        val md5 = java.security.MessageDigest.getInstance("MD5").digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        val channel = configuration.getAsJsonObject("pubnub")?.string("prefix").orEmpty() + "external_link_requests.$md5"
        // A moment later, as the page is read: the app subscribes to the channel before it asks.
        Thread { Thread.sleep(200); server.publish(channel, gson.toJson(card)) }.apply { isDaemon = true }.start()
    }

    /** A PNG of a 64-pixel square in the colour [rgb]. */
    private fun squarePng(rgb: Int): ByteArray {
        val image = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb and 0xFFFFFF)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    // ---- JSON helpers ----

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        pairs.forEach { (key, value) -> add(key, value as? JsonElement ?: value?.let { gson.toJsonTree(it) } ?: JsonNull.INSTANCE) }
    }

    private fun JsonObject.string(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

    private fun error(status: Int, field: String, message: String) = Reply(status, obj("errors" to obj(field to message)))

    /** Half a second of silence as a WAV file (8 kHz, mono, 16-bit): the media the stand-in serves for videos and tracks. */
    private fun silentWav(): ByteArray {
        val samples = 4000
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray()).put("fmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        return header.array() + ByteArray(samples * 2)
    }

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

        /** The bucket and region of the uploads (federated_credentials' policy). */
        private const val UPLOAD_BUCKET = "cvgnation-uploads"
        private const val UPLOAD_REGION = "eu-west-1"

        /** The kinds of notification an account may block (GET/POST /api/v1/notification_blocks). */
        private val NOTIFICATION_BLOCKS = listOf("artist_post/new", "user_post/new_comment", "user_post/friend_comment",
            "friendship/request", "conversation/new_message", "livestream/start", "mention/new")

        /** The marketing preferences an account has (GET/PATCH /api/v2/account/marketing_preferences). */
        private val MARKETING_PREFERENCES = listOf("global_opt_in", "digest_email", "global_opt_in_can_ask", "global_opt_in_can_ask_modal")

        /** Runs the server in the foreground: `BackendServer [port]`; prints its base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.firstOrNull()?.toInt() ?: 0).start()
            println(server.baseUrl)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
        }
    }
}
