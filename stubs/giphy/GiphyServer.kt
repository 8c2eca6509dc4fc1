/*
 * Stand-in for the Giphy API (api.giphy.com, the GIF search the app's GIF picker calls through
 * giphy.GiphyServiceImpl), which can't be had here. An in-memory HTTP server on a loopback port that
 * answers GET /v1/gifs/trending and GET /v1/gifs/search (q) with Giphy's JSON (data with each GIF's
 * id, page url and its original, fixed_height_downsampled and fixed_height_small_still renditions;
 * pagination; meta), paged by limit and offset, from the GIFs it is given ([addGif]): trending lists
 * them in the order given, a search those whose title or tags hold every word of the query. A request
 * without the stand-in's API key is refused with 403, as Giphy refuses it. It serves each GIF's
 * picture (every rendition is the one picture it was given) and a page for it. The app goes to it when
 * its `cvgnation.giphyUrl` setting is [url] and its `cvgnation.giphyKey` setting is [apiKey].
 */
package stubs.giphy

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class GiphyServer(
    private val port: Int = 0,
    val apiKey: String = "standin" + UUID.randomUUID().toString().replace("-", "").take(24)
) {

    /** A GIF as kept: Giphy's id, its title and tags (what a search matches), its picture and size. */
    class Gif(val id: String, val title: String, val tags: List<String>, val image: ByteArray, val width: Int, val height: Int)

    private class Reply(val status: Int, val type: String, val body: ByteArray)

    private val gson = GsonBuilder().create()
    private val gifs = mutableListOf<Gif>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(): GiphyServer = apply {
        check(server == null) { "already started" }
        val pool = Executors.newCachedThreadPool { runnable -> Thread(runnable, "GiphyServer").apply { isDaemon = true } }
        executor = pool
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            setExecutor(pool)
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
        executor?.shutdownNow()
        executor = null
    }

    /** The address the app's `cvgnation.giphyUrl` setting takes: `http://127.0.0.1:<port>`. */
    val url: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    /**
     * Adds a GIF ([image], a GIF file's bytes; by default a plain one in a colour of its title's) and
     * returns its id. It comes last in trending.
     */
    fun addGif(title: String, tags: List<String> = emptyList(), image: ByteArray = plainGif(title), width: Int = 200, height: Int = 200): String =
        synchronized(gifs) {
            val id = UUID.randomUUID().toString().replace("-", "").take(18)
            gifs.add(Gif(id, title, tags, image, width, height))
            id
        }

    fun gifs(): List<Gif> = synchronized(gifs) { gifs.toList() }

    /** The address of the GIF of that id, as a backend that looks it up here takes it, or null when there is none. */
    fun gifUrl(id: String): String? = gifs().firstOrNull { it.id == id }?.let { mediaUrl(it, "giphy.gif") }

    fun reset() = synchronized(gifs) { gifs.clear() }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        val reply = if (exchange.requestMethod != "GET") error(405, "Method not allowed") else route(path, query)
        try {
            exchange.responseHeaders.add("Content-Type", reply.type)
            exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
            exchange.responseBody.write(reply.body)
        } catch (e: IOException) {
            // The client gave up on the request.
        }
    }

    private fun route(path: List<String>, query: Map<String, String>): Reply = when {
        path.size == 3 && path[0] == "v1" && path[1] == "gifs" && (path[2] == "trending" || path[2] == "search") -> {
            // Parameters Giphy honours beyond these, such as rating and lang, are ignored here, so
            // every kept GIF can be listed or found whatever its rating or language.
            val limit = query["limit"]?.let { it.toIntOrNull() ?: -1 } ?: DEFAULT_LIMIT
            val offset = query["offset"]?.let { it.toIntOrNull() ?: -1 } ?: 0
            val words = query["q"]?.lowercase()?.split(' ')?.filter { it.isNotBlank() }.orEmpty()
            when {
                query["api_key"].isNullOrEmpty() -> error(403, "No API key found in request")
                query["api_key"] != apiKey -> error(403, "Invalid authentication credentials")
                limit !in 1..MAX_LIMIT || offset !in 0..MAX_OFFSET -> error(400, "Validation error: limit 1-$MAX_LIMIT, offset 0-$MAX_OFFSET")
                path[2] == "search" && words.isEmpty() -> error(400, "Validation error: q is required")
                path[2] == "trending" -> page(gifs(), limit, offset)
                else -> page(gifs().filter { gif -> words.all { word -> (listOf(gif.title) + gif.tags).any { it.lowercase().contains(word) } } }, limit, offset)
            }
        }
        path.size == 3 && path[0] == "media" -> gifs().firstOrNull { it.id == path[1] }?.let { Reply(200, "image/gif", it.image) }
            ?: error(404, "Not found")
        path.size == 2 && path[0] == "gifs" -> gifs().firstOrNull { it.id == path[1] }
            ?.let { Reply(200, "text/html; charset=utf-8", "<html><title>${it.title}</title><img src=\"${mediaUrl(it, "giphy.gif")}\"></html>".toByteArray()) }
            ?: error(404, "Not found")
        else -> error(404, "Not found")
    }

    private fun page(found: List<Gif>, limit: Int, offset: Int): Reply {
        val shown = found.drop(offset).take(limit)
        val body = JsonObject().apply {
            add("data", JsonArray().apply { shown.forEach { add(gifJson(it)) } })
            add("pagination", JsonObject().apply {
                addProperty("total_count", found.size)
                addProperty("count", shown.size)
                addProperty("offset", offset)
            })
            add("meta", meta(200, "OK"))
        }
        return Reply(200, JSON, gson.toJson(body).toByteArray())
    }

    /**
     * Only these fields are written; Giphy's GIF objects also carry slug, rating, embed_url, user
     * and more, and its renditions also give webp and mp4 addresses.
     */
    private fun gifJson(gif: Gif) = JsonObject().apply {
        addProperty("type", "gif")
        addProperty("id", gif.id)
        // Giphy's page addresses are on its own site and put a slug of the title before the id;
        // here the page is gifs/<id> on this server.
        addProperty("url", "$url/gifs/${gif.id}")
        addProperty("title", gif.title)
        add("images", JsonObject().apply {
            add("original", image(gif, "giphy.gif", gif.width, gif.height))
            // Giphy's fixed-height renditions are 200 and 100 pixels high, their widths in proportion.
            add("fixed_height_downsampled", image(gif, "200_d.gif", gif.width * 200 / gif.height.coerceAtLeast(1), 200))
            add("fixed_height_small_still", image(gif, "100_s.gif", gif.width * 100 / gif.height.coerceAtLeast(1), 100))
        })
    }

    /** A rendition as Giphy writes it: numbers as strings. */
    private fun image(gif: Gif, name: String, width: Int, height: Int) = JsonObject().apply {
        addProperty("url", mediaUrl(gif, name))
        addProperty("width", width.toString())
        addProperty("height", height.toString())
        addProperty("size", gif.image.size.toString())
    }

    private fun mediaUrl(gif: Gif, name: String) = "$url/media/${gif.id}/$name"

    private fun meta(status: Int, message: String) = JsonObject().apply {
        addProperty("status", status)
        addProperty("msg", message)
        addProperty("response_id", UUID.randomUUID().toString().replace("-", ""))
    }

    private fun error(status: Int, message: String) =
        Reply(status, JSON, gson.toJson(JsonObject().apply { add("data", JsonArray()); add("meta", meta(status, message)) }).toByteArray())

    private fun decode(text: String) = try { URLDecoder.decode(text, "UTF-8") } catch (e: IllegalArgumentException) { text }

    companion object {
        const val DEFAULT_LIMIT = 25
        const val MAX_LIMIT = 100
        const val MAX_OFFSET = 4999
        private const val JSON = "application/json; charset=utf-8"

        /** A plain 200 x 200 GIF in one colour, chosen by [seed]. */
        fun plainGif(seed: String): ByteArray {
            val picture = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
            val rgb = Color.HSBtoRGB((seed.hashCode() and 0xffff) / 65536f, 0.6f, 0.9f)
            picture.setRGB(0, 0, 200, 200, IntArray(200 * 200) { rgb }, 0, 200)
            return ByteArrayOutputStream().also { ImageIO.write(picture, "gif", it) }.toByteArray()
        }
    }
}
