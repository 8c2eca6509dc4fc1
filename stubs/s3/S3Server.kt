/*
 * Stand-in for Amazon S3 (the object store the app uploads the images and videos of posts and comments to,
 * through the AWS SDK's S3 client com.amazonaws:aws-java-sdk-s3 in upload.s3.S3Uploader), which can't be had
 * here. An in-memory HTTP server on a loopback port with path-style addresses (/{bucket}/{key}): PUT stores an
 * object and answers its ETag, the MD5 of its content in hex, which the SDK checks against its own; GET and HEAD
 * serve it back with its content type, to anyone, as a public bucket. The SDK signs with SigV4 and over plain
 * HTTP sends the body aws-chunked (each chunk with its signature), which is decoded; a Content-MD5 it sends
 * is checked. Only the temporary credentials this server issued (issueCredentials, as AWS STS hands them to
 * the app's backend) may put objects: the request's access key and session token must be one such pair.
 * The app's client goes to it when the system property `cvgnation.s3Url` (S3Uploader.S3_URL_PROPERTY) is its [url].
 */
package stubs.s3

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID

class S3Server(private val port: Int = 0) {

    data class Credentials(val accessKeyId: String, val secretAccessKey: String, val sessionToken: String, val expiration: String)
    private class StoredObject(val content: ByteArray, val contentType: String, val etag: String, val lastModified: Instant)

    private val lock = Any()
    private var server: HttpServer? = null
    private val credentials = HashMap<String, Credentials>()
    /** bucket -> key -> object, in the order they were put. */
    private val buckets = HashMap<String, LinkedHashMap<String, StoredObject>>()

    fun start(): S3Server = apply {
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

    /** The endpoint the S3 client is given (`http://127.0.0.1:port`); objects are at `url/bucket/key`. */
    val url: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    /** New temporary credentials that may put objects, valid for an hour (as STS's federation token is). */
    fun issueCredentials(): Credentials = synchronized(lock) {
        Credentials("ASIA" + UUID.randomUUID().toString().replace("-", "").take(16).uppercase(), UUID.randomUUID().toString(),
            UUID.randomUUID().toString(), Instant.now().plusSeconds(3600).toString()).also { credentials[it.accessKeyId] = it }
    }

    /** The address an object is served at. */
    fun objectUrl(bucket: String, key: String): String = "$url/$bucket/" + key.split('/').joinToString("/") {
        java.net.URLEncoder.encode(it, "UTF-8").replace("+", "%20")
    }

    /** The keys of the bucket's objects, in the order they were put. */
    fun keys(bucket: String): List<String> = synchronized(lock) { buckets[bucket]?.keys?.toList().orEmpty() }

    /** The object's content, or null when there is none. */
    fun content(bucket: String, key: String): ByteArray? = synchronized(lock) { buckets[bucket]?.get(key)?.content }

    /** Stores an object as a PUT would. */
    fun putObject(bucket: String, key: String, content: ByteArray, contentType: String = "application/octet-stream") = synchronized(lock) {
        // A PUT to a bucket that was never made stores the object and so makes the bucket here,
        // whereas S3 answers 404 NoSuchBucket for a bucket that does not exist.
        buckets.getOrPut(bucket) { LinkedHashMap() }[key] = StoredObject(content, contentType, md5Hex(content), Instant.now())
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val bucket = path.substringBefore('/')
        val key = path.substringAfter('/', "")
        val method = exchange.requestMethod
        if (System.getProperty("backend.log") != null) System.err.println("s3: $method ${exchange.requestURI}")
        when {
            // A request on a bucket alone, such as GET /{bucket} to list its keys, gets 400 here,
            // whereas S3 answers it with a ListObjects result.
            bucket.isEmpty() || key.isEmpty() -> error(exchange, 400, "InvalidRequest", "Path-style /{bucket}/{key} requests only")
            method == "PUT" -> put(exchange, bucket, key)
            method == "GET" || method == "HEAD" -> {
                val stored = synchronized(lock) { buckets[bucket]?.get(key) }
                    ?: return error(exchange, 404, "NoSuchKey", "The specified key does not exist.", method == "HEAD")
                exchange.responseHeaders.add("Content-Type", stored.contentType)
                exchange.responseHeaders.add("ETag", "\"${stored.etag}\"")
                exchange.responseHeaders.add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(stored.lastModified.atOffset(ZoneOffset.UTC)))
                if (method == "HEAD") {
                    exchange.responseHeaders.add("Content-Length", stored.content.size.toString())
                    exchange.sendResponseHeaders(200, -1)
                } else {
                    // A Range header is ignored and the whole object is always sent with 200, and
                    // If-None-Match or If-Modified-Since never give 304, unlike S3, which answers
                    // 206 with only the asked bytes and honours those conditions.
                    exchange.sendResponseHeaders(200, stored.content.size.toLong())
                    exchange.responseBody.write(stored.content)
                }
            }
            else -> error(exchange, 405, "MethodNotAllowed", "$method is not allowed here")
        }
    }

    private fun put(exchange: HttpExchange, bucket: String, key: String) {
        val headers = exchange.requestHeaders
        // Authorization: AWS4-HMAC-SHA256 Credential=<access key>/<date>/<region>/s3/aws4_request, SignedHeaders=..., Signature=...
        val accessKey = Regex("Credential=([^/,\\s]+)/").find(headers.getFirst("Authorization").orEmpty())?.groupValues?.get(1)
        // Only the access key and session token are checked. The SigV4 signature of the request,
        // and that of each aws-chunked chunk, is never verified, whereas S3 rejects a wrong one
        // with 403 SignatureDoesNotMatch.
        val issued = synchronized(lock) { accessKey?.let { credentials[it] } }
        if (issued == null) return error(exchange, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.")
        if (headers.getFirst("x-amz-security-token") != issued.sessionToken) return error(exchange, 403, "InvalidToken", "The provided token is malformed or otherwise invalid.")
        if (Instant.parse(issued.expiration).isBefore(Instant.now())) return error(exchange, 403, "ExpiredToken", "The provided token has expired.")
        val raw = exchange.requestBody.readBytes()
        val chunked = headers.getFirst("x-amz-content-sha256").orEmpty().startsWith("STREAMING-") ||
            headers.getFirst("Content-Encoding").orEmpty().split(',').any { it.trim() == "aws-chunked" }
        val content = if (chunked) decodeChunks(raw.inputStream()) ?: return error(exchange, 400, "IncompleteBody", "The aws-chunked body is malformed.") else raw
        headers.getFirst("x-amz-decoded-content-length")?.toLongOrNull()?.let {
            if (it != content.size.toLong()) return error(exchange, 400, "IncompleteBody", "You did not provide the number of bytes specified by the Content-Length HTTP header.")
        }
        headers.getFirst("Content-MD5")?.let {
            if (!MessageDigest.getInstance("MD5").digest(content).contentEquals(Base64.getDecoder().decode(it.trim())))
                return error(exchange, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.")
        }
        putObject(bucket, key, content, headers.getFirst("Content-Type") ?: "application/octet-stream")
        exchange.responseHeaders.add("ETag", "\"${md5Hex(content)}\"")
        exchange.sendResponseHeaders(200, -1)
    }

    /** The data of an aws-chunked body: chunks of `<hex size>;chunk-signature=<signature>\r\n<data>\r\n`, the last of size 0. */
    private fun decodeChunks(input: InputStream): ByteArray? {
        val out = ByteArrayOutputStream()
        fun line(): String? {
            val text = StringBuilder()
            while (true) {
                val c = input.read()
                if (c < 0) return null
                if (c == '\n'.code) return text.toString().trimEnd('\r')
                text.append(c.toChar())
            }
        }
        while (true) {
            val size = line()?.substringBefore(';')?.trim()?.toIntOrNull(16) ?: return null
            if (size == 0) return out.toByteArray()
            val data = input.readNBytes(size)
            if (data.size != size) return null
            out.write(data)
            if (line() == null) return null
        }
    }

    private fun md5Hex(content: ByteArray) = MessageDigest.getInstance("MD5").digest(content).joinToString("") { "%02x".format(it) }

    /** An S3 error document, as the SDK parses it. */
    private fun error(exchange: HttpExchange, status: Int, code: String, message: String, headOnly: Boolean = false) {
        val body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>$code</Code><Message>$message</Message>" +
            "<RequestId>${UUID.randomUUID()}</RequestId></Error>"
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/xml")
        if (headOnly) return exchange.sendResponseHeaders(status, -1)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Runs the server in the foreground: `S3Server [port]`; prints its URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = S3Server(args.firstOrNull()?.toInt() ?: 0).start()
            println(server.url)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
        }
    }
}
