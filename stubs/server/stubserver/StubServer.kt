// Stand-in for the content servers the app talks to: the video API host and the media host
// (cdn.example). A small HTTPS server on 127.0.0.1:443 that answers from the data file
// stubs/server-data/content.json and the files in stubs/server-data/media. The host names reach it
// through the hosts file (-Djdk.net.hosts.file) and its self-signed certificate, made here with
// keytool, is trusted through -Djavax.net.ssl.trustStore.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServer {
    private const val PASS = "changeit"
    // A JVM-wide mark: each Robolectric sandbox loads its own copy of this object.
    private const val STARTED = "stubserver.started"

    /** Starts the server once per JVM; its threads are daemons, so it stops with the JVM. */
    @Synchronized
    fun ensureStarted() {
        if (System.getProperty(STARTED) != null) return
        val trustStore = File(System.getProperty("javax.net.ssl.trustStore") ?: "target/stub-truststore.jks")
        val keyStore = File(trustStore.absoluteFile.parentFile, "stub-tls/server.jks")
        if (!keyStore.isFile || !trustStore.isFile) makeCertificate(keyStore, trustStore)
        // Listens where the app's host names resolve (127.0.0.1 in stubs/hosts).
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName(hostNames().first()), 443), 0)
        server.httpsConfigurator = HttpsConfigurator(sslContext(keyStore))
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        val starter = Thread { server.start() }.apply { isDaemon = true }
        starter.start()
        starter.join()
        System.setProperty(STARTED, "true")
    }

    private fun hostNames(): List<String> {
        val hosts = System.getProperty("jdk.net.hosts.file")?.let { File(it) }
        if (hosts == null || !hosts.isFile) return listOf("localhost")
        return hosts.readLines().map { it.substringBefore('#').trim() }.filter { it.isNotEmpty() }
            .flatMap { it.split(Regex("\\s+")).drop(1) }.distinct()
    }

    private fun makeCertificate(keyStore: File, trustStore: File) {
        keyStore.parentFile.mkdirs()
        keyStore.delete()
        trustStore.delete()
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val cert = File(keyStore.parentFile, "server.cer")
        val names = hostNames()
        keytool(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "3650", "-dname", "CN=" + names.first(), "-ext", "SAN=" + names.joinToString(",") { "dns:$it" },
            "-storetype", "JKS", "-keystore", keyStore.path, "-storepass", PASS, "-keypass", PASS)
        keytool(keytool, "-exportcert", "-alias", "stub", "-keystore", keyStore.path, "-storepass", PASS,
            "-file", cert.path)
        keytool(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.path,
            "-storetype", "JKS", "-keystore", trustStore.path, "-storepass", PASS)
    }

    private fun keytool(vararg command: String) {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
    }

    private fun sslContext(keyStore: File): SSLContext {
        val store = KeyStore.getInstance("JKS")
        keyStore.inputStream().use { store.load(it, PASS.toCharArray()) }
        // The JDK's own provider: under Robolectric another one (Conscrypt) may come first.
        val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE")
        keys.init(store, PASS.toCharArray())
        return SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, null, null) }
    }

    /** The data folder; the system property stubserver.data may point at another one. */
    private fun dataDir() = File(System.getProperty("stubserver.data") ?: "stubs/server-data")

    private fun handle(exchange: HttpExchange) {
        try {
            // Read on every request, so the answers always follow the data file.
            val data = File(dataDir(), "content.json").reader(Charsets.UTF_8).use { Gson().fromJson(it, JsonObject::class.java) }
            val path = exchange.requestURI.path
            when (path) {
                "/video/sub" -> sendJson(exchange, api(data, query(exchange)) { q -> videoSub(data, q) })
                "/video/list" -> sendJson(exchange, api(data, query(exchange)) { q -> videoList(data, q) })
                else -> sendFile(exchange, mediaFile(data, path))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { exchange.sendResponseHeaders(500, -1) }
        } finally {
            exchange.close()
        }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    /** Every API call needs the app's key in `a`. */
    private fun api(data: JsonObject, q: Map<String, String>, answer: (Map<String, String>) -> JsonObject): JsonObject {
        if (q["a"] != data["key"].asString) return result("1001", "invalid key")
        return answer(q)
    }

    private fun result(code: String, desc: String) = JsonObject().apply {
        addProperty("retcode", code)
        addProperty("retdesc", desc)
    }

    /** Page `px` (a page index from 0) of size `ps`; a page past the end is empty. */
    private fun <T> page(all: List<T>, q: Map<String, String>): List<T> {
        val px = q["px"]?.toIntOrNull() ?: 0
        val ps = q["ps"]?.toIntOrNull() ?: 10
        if (px < 0 || ps <= 0 || px.toLong() * ps >= all.size) return emptyList()
        return all.subList(px * ps, minOf(all.size, px * ps + ps))
    }

    private fun findColumn(cols: JsonArray?, id: String?): JsonObject? {
        cols?.forEach { element ->
            val col = element.asJsonObject
            if (col["id"].asString == id) return col
            findColumn(col.getAsJsonArray("cols"), id)?.let { return it }
        }
        return null
    }

    /** The sub-columns of column `id`, each with its own sub-columns. */
    private fun videoSub(data: JsonObject, q: Map<String, String>): JsonObject {
        val column = findColumn(data.getAsJsonArray("cols"), q["id"]) ?: return result("1002", "no such column")
        val cols = JsonArray()
        page(column.getAsJsonArray("cols")?.toList() ?: emptyList(), q).forEach { cols.add(it) }
        return result("0", "ok").apply { add("data", JsonObject().apply { add("cols", cols) }) }
    }

    /** The videos of column `id`, page `px` of size `ps`. */
    private fun videoList(data: JsonObject, q: Map<String, String>): JsonObject {
        val ids = data.getAsJsonObject("lists").getAsJsonArray(q["id"])?.map { it.asString } ?: emptyList()
        val videos = data.getAsJsonArray("videos").map { it.asJsonObject }.associateBy { it["id"].asString }
        val list = JsonArray()
        page(ids, q).forEach { id ->
            val video = videos.getValue(id).deepCopy()
            video.remove("file")
            video.addProperty("url", data["videoUrl"].asString + id + ".mp4")
            video.addProperty("pvurl", data["posterUrl"].asString + id + ".jpg")
            list.add(video)
        }
        val px = q["px"]?.toIntOrNull() ?: 0
        val ps = q["ps"]?.toIntOrNull() ?: 10
        return result("0", "ok").apply {
            addProperty("px", px.toString())
            addProperty("total", ids.size)
            addProperty("more", if ((px + 1).toLong() * ps < ids.size) "1" else "0")
            add("data", list)
        }
    }

    /** A video's file by its id (/video/<id>.mp4); other paths by the prefixes under "media". */
    private fun mediaFile(data: JsonObject, path: String): File? {
        val name = if (path.startsWith("/video/")) {
            val id = path.removePrefix("/video/").removeSuffix(".mp4")
            data.getAsJsonArray("videos").map { it.asJsonObject }.find { it["id"].asString == id }?.get("file")?.asString
        } else {
            data.getAsJsonObject("media").entrySet().find { path.startsWith(it.key) }?.value?.asString
        }
        return name?.let { File(dataDir(), "media/$it") }?.takeIf { it.isFile }
    }

    private fun sendJson(exchange: HttpExchange, body: JsonElement) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun sendFile(exchange: HttpExchange, file: File?) {
        if (file == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val type = when (file.extension) {
            "mp4" -> "video/mp4"
            "jpg" -> "image/jpeg"
            else -> "application/octet-stream"
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, file.length())
        file.inputStream().use { it.copyTo(exchange.responseBody) }
    }
}
