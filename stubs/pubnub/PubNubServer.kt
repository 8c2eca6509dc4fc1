/*
 * Stand-in for PubNub's server (the real-time network behind com.pubnub:pubnub-gson that the app's
 * PubNubMessagingService talks to), which can't be had here. An in-memory HTTP server on a loopback
 * port that answers the REST paths the 6.4.x client calls: the time, publish (GET and POST),
 * subscribe long-poll with timetokens, presence heartbeat and leave, and here-now. It keeps every
 * published message per channel and delivers to each subscribe request the messages published on
 * its channels after the timetoken it sends; it keeps who is present on each channel (joined by a
 * subscribe or heartbeat, gone on leave or when the presence timeout passes) and sends join, leave
 * and timeout events on the `<channel>-pnpres` channels. One key set is served; other keys are
 * refused as PubNub refuses them. The client is pointed at it through PNConfiguration
 * (origin = [origin], secure = false); the app does that when its `cvgnation.pubnubUrl` setting is [url].
 */
package stubs.pubnub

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
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class PubNubServer(
    private val port: Int = 0,
    val publishKey: String = DEFAULT_PUBLISH_KEY,
    val subscribeKey: String = DEFAULT_SUBSCRIBE_KEY,
    /** How long a subscribe request waits for a message before it is answered empty (PubNub: 280 s). */
    private val longPollMillis: Long = 280_000
) {

    /** A message as kept on its channel: its timetoken, payload, the publishing client's uuid and its meta. */
    data class Message(val timetoken: Long, val channel: String, val payload: JsonElement, val publisher: String?, val meta: JsonElement?)

    private class Poll(val uuid: String, val channels: MutableSet<String>)
    private class Reply(val status: Int, val body: JsonElement?)

    private val gson: Gson = GsonBuilder().create()
    private val lock = ReentrantLock()
    private val changed = lock.newCondition()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var stopped = false
    private var lastTimetoken = 0L
    private val channels = HashMap<String, MutableList<Message>>()
    /** channel -> uuid -> the time (ms) its presence runs out. */
    private val presence = HashMap<String, LinkedHashMap<String, Long>>()
    /** The subscribe request each uuid has open; an open request keeps its uuid present on its channels. */
    private val openPolls = HashMap<String, Poll>()

    // ---- API for tests and the start command ----

    fun start(): PubNubServer = apply {
        check(server == null) { "already started" }
        stopped = false
        val pool = Executors.newCachedThreadPool { runnable -> Thread(runnable, "PubNubServer").apply { isDaemon = true } }
        executor = pool
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            setExecutor(pool)
            start()
        }
    }

    fun stop() {
        lock.withLock {
            stopped = true
            changed.signalAll()
        }
        server?.stop(0)
        server = null
        executor?.shutdownNow()
        executor = null
    }

    /** What PNConfiguration.setOrigin takes (with setSecure(false)): `127.0.0.1:<port>`. */
    val origin: String
        get() = "127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    /** The same address as a URL, the form the app's `cvgnation.pubnubUrl` setting takes. */
    val url: String
        get() = "http://$origin"

    /** Publishes as the app's backend does: [json] is the message's JSON text. Returns its timetoken. */
    fun publish(channel: String, json: String, publisher: String? = null): Long = lock.withLock {
        add(channel, JsonParser.parseString(json), publisher, null).timetoken
    }

    /** The messages published on the channel so far, oldest first. */
    fun messages(channel: String): List<Message> = lock.withLock { channels[channel].orEmpty().toList() }

    /** Makes [uuid] present on the channel for [seconds], as a client's heartbeat would. */
    fun present(channel: String, uuid: String, seconds: Int = DEFAULT_PRESENCE_TIMEOUT) = lock.withLock { markPresent(uuid, listOf(channel), seconds) }

    /** The uuids present on the channel now. */
    fun occupants(channel: String): List<String> = lock.withLock {
        expirePresence()
        presence[channel]?.keys?.toList().orEmpty()
    }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val segments = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { percentDecode(it) }
            val query = parseQuery(exchange.requestURI.rawQuery)
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            route(exchange.requestMethod, segments, query, body)
        } catch (e: JsonParseException) {
            Reply(400, JsonArray().apply { add(0); add("Invalid JSON"); add(lock.withLock { nextTimetoken() }.toString()) })
        } catch (e: NumberFormatException) {
            Reply(400, obj("status" to 400, "message" to "Invalid escape in the request", "error" to true))
        }
        try {
            val bytes = reply.body?.let { gson.toJson(it).toByteArray(Charsets.UTF_8) }
            if (bytes != null) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
            bytes?.let { exchange.responseBody.write(it) }
        } catch (e: IOException) {
            // The client gave up on the request (a subscribe it cancelled to change its channels).
        }
    }

    /**
     * Only these paths are served; history, signals, where-now, global here-now, state, objects
     * and the rest of PubNub's API end here as 404s, and the auth parameter of PubNub's Access
     * Manager is never checked.
     */
    private fun route(method: String, s: List<String>, query: Map<String, String>, body: String): Reply {
        val uuid = query["uuid"] ?: ""
        return when {
            method == "GET" && s == listOf("time", "0") -> Reply(200, JsonArray().apply { add(lock.withLock { nextTimetoken() }) })
            // Publish options such as store, ttl and norep are ignored, so every message is kept
            // and delivered; messages of any size are taken, where PubNub refuses one over 32 KiB.
            s.size >= 6 && s[0] == "publish" && s[3] == "0" && s[5] == "0" -> {
                if (s[1] != publishKey || s[2] != subscribeKey) return invalidPublishKey()
                val text = when {
                    method == "GET" && s.size == 7 -> s[6]
                    method == "POST" && s.size == 6 -> body
                    else -> return notFound(method, s)
                }
                val meta = query["meta"]?.let { JsonParser.parseString(it) }
                val message = lock.withLock { add(s[4], JsonParser.parseString(text), uuid, meta) }
                Reply(200, JsonArray().apply { add(1); add("Sent"); add(message.timetoken.toString()) })
            }
            method == "GET" && s.size == 5 && s[0] == "v2" && s[1] == "subscribe" && s[4] == "0" -> {
                if (s[2] != subscribeKey) return invalidSubscribeKey()
                // Channel groups (the channel-group parameter), filter-expr and wildcard channels
                // such as "a.*" are not handled: only channels named exactly in the path receive
                // messages.
                subscribe(uuid, channelList(s[3]), query["tt"]?.toLongOrNull() ?: 0L, heartbeatOf(query))
            }
            method == "GET" && s.size == 7 && s[0] == "v2" && s[1] == "presence" && s[2] == "sub-key" && s[4] == "channel" -> {
                if (s[3] != subscribeKey) return invalidSubscribeKey()
                when (s[6]) {
                    "heartbeat" -> {
                        lock.withLock { markPresent(uuid, channelList(s[5]), heartbeatOf(query)) }
                        Reply(200, obj("status" to 200, "message" to "OK", "service" to "Presence"))
                    }
                    "leave" -> {
                        lock.withLock { leave(uuid, channelList(s[5])) }
                        Reply(200, obj("status" to 200, "message" to "OK", "action" to "leave", "service" to "Presence"))
                    }
                    else -> notFound(method, s)
                }
            }
            method == "GET" && s.size == 6 && s[0] == "v2" && s[1] == "presence" && s[2] == "sub_key" && s[4] == "channel" -> {
                if (s[3] != subscribeKey) return invalidSubscribeKey()
                lock.withLock { hereNow(channelList(s[5]), query["disable_uuids"] == "1", query["state"] == "1") }
            }
            else -> notFound(method, s)
        }
    }

    // ---- subscribe ----

    private fun subscribe(uuid: String, wanted: List<String>, since: Long, heartbeat: Int): Reply = lock.withLock {
        // The first request of a subscription only learns the current timetoken, taken before its
        // joins so that the client hears of them.
        val start = if (since == 0L) nextTimetoken() else since
        markPresent(uuid, wanted.filterNot { it.endsWith(PRESENCE_SUFFIX) }, heartbeat)
        if (since == 0L) return subscribeReply(start, emptyList())
        val poll = Poll(uuid, wanted.filterNot { it.endsWith(PRESENCE_SUFFIX) }.toMutableSet())
        openPolls[uuid] = poll
        changed.signalAll()
        val deadline = System.currentTimeMillis() + longPollMillis
        var reply: Reply? = null
        try {
            while (reply == null) {
                expirePresence()
                // Every kept message stays deliverable here however old its timetoken is, while
                // PubNub replays only a short recent queue to a subscribe that catches up.
                val found = wanted.flatMap { channel -> channels[channel].orEmpty().filter { it.timetoken > since } }
                    .sortedBy { it.timetoken }
                    .take(MAX_MESSAGES)
                val left = deadline - System.currentTimeMillis()
                reply = when {
                    found.isNotEmpty() -> subscribeReply(found.last().timetoken, found)
                    // A newer request from the same client replaces this one, as PubNub answers it.
                    stopped || left <= 0 || openPolls[uuid] !== poll -> subscribeReply(maxOf(since, lastTimetoken), emptyList())
                    else -> {
                        changed.await(minOf(left, 1_000L), TimeUnit.MILLISECONDS)
                        null
                    }
                }
            }
        } catch (e: InterruptedException) {
            reply = subscribeReply(maxOf(since, lastTimetoken), emptyList())
        } finally {
            if (openPolls[uuid] === poll) {
                openPolls.remove(uuid)
                refresh(uuid, poll.channels, heartbeat)
            }
        }
        reply
    }

    private fun subscribeReply(timetoken: Long, messages: List<Message>): Reply = Reply(200, obj(
        "t" to obj("t" to timetoken.toString(), "r" to REGION),
        "m" to JsonArray().apply { messages.forEach { add(envelope(it)) } }
    ))

    private fun envelope(message: Message): JsonObject = obj(
        "a" to "1", "f" to 0, "i" to message.publisher,
        "p" to obj("t" to message.timetoken.toString(), "r" to REGION),
        "k" to subscribeKey, "c" to message.channel, "d" to message.payload, "b" to message.channel
    ).apply {
        if (message.publisher == null) remove("i")
        message.meta?.let { add("u", it) }
    }

    private fun add(channel: String, payload: JsonElement, publisher: String?, meta: JsonElement?): Message {
        val message = Message(nextTimetoken(), channel, payload, publisher, meta)
        channels.getOrPut(channel) { ArrayList() }.add(message)
        changed.signalAll()
        return message
    }

    private fun nextTimetoken(): Long {
        // PubNub timetokens count 100 ns steps since the epoch; each one issued here is later than the last.
        lastTimetoken = maxOf(System.currentTimeMillis() * 10_000, lastTimetoken + 1)
        return lastTimetoken
    }

    // ---- presence ----

    private fun markPresent(uuid: String, joined: List<String>, heartbeat: Int) {
        expirePresence()
        val until = System.currentTimeMillis() + heartbeat * 1_000L
        for (channel in joined) {
            val here = presence.getOrPut(channel) { LinkedHashMap() }
            val isNew = !here.containsKey(uuid)
            here[uuid] = until
            if (isNew) presenceEvent(channel, "join", uuid)
        }
    }

    private fun refresh(uuid: String, joined: Collection<String>, heartbeat: Int) {
        val until = System.currentTimeMillis() + heartbeat * 1_000L
        joined.forEach { channel -> presence[channel]?.computeIfPresent(uuid) { _, old -> maxOf(old, until) } }
    }

    private fun leave(uuid: String, left: List<String>) {
        openPolls[uuid]?.channels?.removeAll(left.toSet())
        for (channel in left) {
            if (presence[channel]?.remove(uuid) != null) presenceEvent(channel, "leave", uuid)
        }
    }

    private fun expirePresence() {
        val now = System.currentTimeMillis()
        for ((channel, here) in presence) {
            val gone = here.filter { (uuid, until) -> until < now && openPolls[uuid]?.channels?.contains(channel) != true }.keys
            gone.forEach { uuid ->
                here.remove(uuid)
                presenceEvent(channel, "timeout", uuid)
            }
        }
    }

    /**
     * Every join, leave and timeout is announced singly here; PubNub switches to periodic interval
     * events once a channel's occupancy passes its announce limit.
     */
    private fun presenceEvent(channel: String, action: String, uuid: String) {
        val payload = obj("action" to action, "uuid" to uuid, "timestamp" to System.currentTimeMillis() / 1_000,
            "occupancy" to (presence[channel]?.size ?: 0))
        add(channel + PRESENCE_SUFFIX, payload, null, null)
    }

    private fun hereNow(wanted: List<String>, disableUuids: Boolean, withState: Boolean): Reply {
        expirePresence()
        // No presence state is kept here, so with state=1 each uuid object carries only its uuid,
        // where PubNub adds the state the client set.
        fun uuids(channel: String) = JsonArray().apply {
            presence[channel]?.keys?.forEach { if (withState) add(obj("uuid" to it)) else add(it) }
        }
        if (wanted.size == 1) {
            val channel = wanted.single()
            return Reply(200, obj("status" to 200, "message" to "OK", "service" to "Presence",
                "occupancy" to (presence[channel]?.size ?: 0)).apply { if (!disableUuids) add("uuids", uuids(channel)) })
        }
        val occupied = wanted.filter { presence[it].orEmpty().isNotEmpty() }
        val byChannel = JsonObject().apply {
            occupied.forEach { channel ->
                add(channel, obj("occupancy" to presence.getValue(channel).size).apply { if (!disableUuids) add("uuids", uuids(channel)) })
            }
        }
        return Reply(200, obj("status" to 200, "message" to "OK", "service" to "Presence", "payload" to obj(
            "channels" to byChannel, "total_channels" to occupied.size,
            "total_occupancy" to occupied.sumOf { presence.getValue(it).size })))
    }

    // ---- helpers ----

    private fun heartbeatOf(query: Map<String, String>): Int = query["heartbeat"]?.toIntOrNull()?.takeIf { it > 0 } ?: DEFAULT_PRESENCE_TIMEOUT

    private fun channelList(segment: String): List<String> = segment.split(',').filter { it.isNotEmpty() }

    private fun invalidPublishKey() = Reply(400, JsonArray().apply { add(0); add("Invalid Key"); add(lock.withLock { nextTimetoken() }.toString()) })

    private fun invalidSubscribeKey() = Reply(400, obj("status" to 400, "message" to "Invalid Subscribe Key", "error" to true, "service" to "Access Manager"))

    private fun notFound(method: String, segments: List<String>) =
        Reply(404, obj("status" to 404, "message" to "$method /${segments.joinToString("/")} not found", "error" to true))

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        pairs.forEach { (key, value) -> add(key, value as? JsonElement ?: value?.let { gson.toJsonTree(it) } ?: JsonNull.INSTANCE) }
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { percentDecode(it.substringBefore('=')) to percentDecode(it.substringAfter('=', "")) }

    /** Decodes %XX escapes only: the client escapes '+' itself, so a bare '+' stays a '+'. */
    private fun percentDecode(text: String): String {
        if (!text.contains('%')) return text
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < text.length) {
            val escape = text.indexOf('%', i).let { if (it < 0) text.length else it }
            out.write(text.substring(i, escape).toByteArray(Charsets.UTF_8))
            i = escape
            if (i + 2 < text.length) {
                out.write(text.substring(i + 1, i + 3).toInt(16))
                i += 3
            } else if (i < text.length) {
                out.write(text.substring(i).toByteArray(Charsets.UTF_8))
                i = text.length
            }
        }
        return out.toString(Charsets.UTF_8.name())
    }

    companion object {
        const val DEFAULT_PUBLISH_KEY = "pub-c-stand-in"
        const val DEFAULT_SUBSCRIBE_KEY = "sub-c-stand-in"
        const val PRESENCE_SUFFIX = "-pnpres"
        private const val DEFAULT_PRESENCE_TIMEOUT = 300
        private const val MAX_MESSAGES = 100
        private const val REGION = 1

        /** Runs the server in the foreground: `PubNubServer [port]`; prints its origin. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = PubNubServer(args.firstOrNull()?.toInt() ?: 0).start()
            println(server.origin)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
        }
    }
}
