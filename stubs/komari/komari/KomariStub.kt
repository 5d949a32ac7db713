// Stand-in for the Komari monitoring server (a host program, not rebuilt): serves the API the app uses from a JSON data file, for runs and tests on this machine.
package komari

import java.io.File
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlinx.serialization.json.*
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString

/** Serves [data]: users, nodes, online, reports, load_records, ping_records, ping_tasks. */
class KomariStub(private val data: JsonObject) {
    private val server = MockWebServer()
    private val sessions: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val shells: MutableSet<Process> = ConcurrentHashMap.newKeySet()

    /** When true, every request is answered 500. */
    @Volatile
    var failing = false

    val url: String get() = "http://127.0.0.1:${server.port}"

    fun start(port: Int = 0): KomariStub {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (failing) error(500, "stub failing") else route(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun shutdown() {
        shells.forEach(::kill)
        server.shutdown()
    }

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(400, "bad request")
        val path = url.encodedPath
        val uuid = url.queryParameter("uuid").orEmpty()
        return when {
            request.method == "POST" && path == "/api/login" -> login(request.body.readUtf8())
            path == "/api/nodes" -> ok(list("nodes"))
            path == "/api/clients" -> MockResponse().withWebSocketUpgrade(ClientsListener())
            path.startsWith("/api/recent/") -> ok(list("reports", path.removePrefix("/api/recent/")))
            path == "/api/records/load" -> ok(records(list("load_records", uuid)))
            path == "/api/records/ping" -> {
                val records = list("ping_records", uuid)
                val ids = records.map { it.jsonObject["task_id"] }.toSet()
                val tasks = JsonArray(list("ping_tasks").filter { it.jsonObject["id"] in ids })
                ok(JsonObject(records(records) + ("tasks" to tasks)))
            }
            // The node uuid in the path is ignored here: every node's terminal gets the same local
            // shell, whereas the real server connects the socket to the agent of the node the path
            // names.
            path.startsWith("/api/admin/client/") && path.endsWith("/terminal") ->
                if (hasSession(request)) MockResponse().withWebSocketUpgrade(TerminalListener())
                else error(401, "unauthorized")
            else -> error(404, "not found")
        }
    }

    private fun login(body: String): MockResponse {
        val req = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrElse { JsonObject(emptyMap()) }
        fun JsonObject.field(name: String) = (this[name] as? JsonPrimitive)?.contentOrNull.orEmpty()
        val user = list("users").map { it.jsonObject }.firstOrNull {
            it.field("username") == req.field("username") && it.field("password") == req.field("password")
        } ?: return error(401, "invalid credentials")
        val code = user.field("2fa_code")
        if (code.isNotEmpty()) {
            val given = req.field("2fa_code")
            if (given.isEmpty()) return error(401, "2FA code required")
            if (given != code) return error(401, "invalid 2FA code")
        }
        val token = UUID.randomUUID().toString()
        sessions += token
        return ok(JsonNull).addHeader("Set-Cookie", "session_token=$token; Path=/; HttpOnly")
    }

    private fun hasSession(request: RecordedRequest): Boolean =
        request.headers.values("Cookie").flatMap { it.split(";") }
            .map { it.trim() }
            .any { it.startsWith("session_token=") && it.removePrefix("session_token=") in sessions }

    /** data[key] as a list, or data[key][uuid] when [uuid] is given; empty when missing. */
    private fun list(key: String, uuid: String? = null): JsonArray {
        var element: JsonElement? = data[key]
        if (uuid != null) element = (element as? JsonObject)?.get(uuid)
        return element as? JsonArray ?: JsonArray(emptyList())
    }

    private fun records(records: JsonArray) = buildJsonObject {
        put("count", records.size)
        put("records", records)
    }

    private fun ok(payload: JsonElement) = respond(200, "success", "", payload)

    private fun error(code: Int, message: String) = respond(code, "error", message, JsonNull)

    private fun respond(code: Int, status: String, message: String, payload: JsonElement) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(buildJsonObject { put("status", status); put("message", message); put("data", payload) }.toString())

    /** `/api/clients`: answers each `get` with the online list and each online node's latest report. */
    private inner class ClientsListener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            if (text.trim() != "get") return
            val online = list("online")
            val latest = buildJsonObject {
                for (id in online) {
                    val uuid = id.jsonPrimitive.content
                    list("reports", uuid).lastOrNull()?.let { put(uuid, it) }
                }
            }
            val answer = buildJsonObject {
                put("status", "success")
                put("data", buildJsonObject { put("online", online); put("data", latest) })
            }
            webSocket.send(answer.toString())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }
    }

    /** Terminal socket: a local `sh` in a pseudo-terminal (via util-linux `script`), bytes both ways. */
    private inner class TerminalListener : WebSocketListener() {
        @Volatile
        private var process: Process? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            val shell = ProcessBuilder("script", "-qfc", "sh", "/dev/null")
                .redirectErrorStream(true)
                .apply { environment()["TERM"] = "xterm" }
                .start()
            process = shell
            shells += shell
            thread(isDaemon = true, name = "komari-terminal") {
                val buffer = ByteArray(8192)
                val input = shell.inputStream
                while (true) {
                    val n = runCatching { input.read(buffer) }.getOrDefault(-1)
                    if (n < 0) break
                    webSocket.send(buffer.toByteString(0, n))
                }
                shell.waitFor()
                shells -= shell
                webSocket.close(1000, "shell exited")
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = write(bytes)

        override fun onMessage(webSocket: WebSocket, text: String) = write(text.encodeUtf8())

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            process?.let(::kill)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            process?.let(::kill)
        }

        private fun write(bytes: ByteString) {
            val stdin = process?.outputStream ?: return
            runCatching {
                stdin.write(bytes.toByteArray())
                stdin.flush()
            }
        }
    }

    private fun kill(process: Process) {
        process.descendants().forEach { it.destroyForcibly() }
        process.destroyForcibly()
        shells -= process
    }
}

fun loadStub(path: String) = KomariStub(Json.parseToJsonElement(File(path).readText()).jsonObject)

/** `args[0]`: JSON data file; `args[1]`: port (default 0, any free port). */
fun main(args: Array<String>) {
    val stub = loadStub(args[0]).start(args.getOrNull(1)?.toInt() ?: 0)
    println("Komari stand-in on ${stub.url}")
    Thread.currentThread().join()
}
