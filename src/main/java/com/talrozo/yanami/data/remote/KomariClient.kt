package com.talrozo.yanami.data.remote

import com.talrozo.yanami.data.remote.dto.*
import com.talrozo.yanami.domain.model.Server
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.*
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.*
import okhttp3.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

/** An error answer of the server: its HTTP code and message. */
class ApiException(val code: Int, message: String) : Exception(message)

@Serializable
private data class ApiResponse<T>(val data: T? = null)

/**
 * Komari 服务器 API 客户端
 */
class KomariClient(private val http: OkHttpClient = OkHttpClient()) {

    /** POST /api/login; returns the session token. */
    suspend fun login(baseUrl: String, username: String, password: String, twoFactorCode: String): String {
        val body = buildJsonObject {
            put("username", username)
            put("password", password)
            put("2fa_code", twoFactorCode)
        }.toString().toRequestBody("application/json".toMediaType())
        return call(Request.Builder().url(baseUrl.trimEnd('/') + "/api/login").post(body).build()) { response ->
            response.headers("Set-Cookie").firstNotNullOfOrNull { Regex("session_token=([^;]+)").find(it)?.groupValues?.get(1) }
                ?: throw ApiException(response.code, "no session_token")
        }
    }

    suspend fun nodes(server: Server): List<NodeDto> = get(server, "/api/nodes") ?: emptyList()

    suspend fun recent(server: Server, uuid: String): List<RecentReportDto> = get(server, "/api/recent/$uuid") ?: emptyList()

    suspend fun loadRecords(server: Server, uuid: String, hours: Int = 24): LoadRecordsDto =
        get(server, "/api/records/load?uuid=$uuid&hours=$hours") ?: LoadRecordsDto()

    suspend fun pingRecords(server: Server, uuid: String, hours: Int = 24): PingRecordsDto =
        get(server, "/api/records/ping?uuid=$uuid&hours=$hours") ?: PingRecordsDto()

    /** WebSocket /api/clients: sends `get`, returns the first answer. */
    suspend fun clients(server: Server): ClientsDto = suspendCancellableCoroutine { continuation ->
        val socket = http.newWebSocket(request(server, "/api/clients"), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocket.send("get")
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                webSocket.close(1000, null)
                continuation.resumeWith(runCatching { json.decodeFromString<ApiResponse<ClientsDto>>(text).data ?: ClientsDto() })
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (continuation.isActive) continuation.resumeWithException(t)
            }
        })
        continuation.invokeOnCancellation { socket.cancel() }
    }

    /** WebSocket /api/admin/client/{uuid}/terminal with the server's session. */
    fun terminal(server: Server, uuid: String, listener: WebSocketListener): WebSocket =
        http.newWebSocket(request(server, "/api/admin/client/$uuid/terminal"), listener)

    private fun request(server: Server, path: String) = Request.Builder()
        .url(server.baseUrl.trimEnd('/') + path)
        .header("Cookie", "session_token=${server.sessionToken}")
        .build()

    private suspend inline fun <reified T> get(server: Server, path: String): T? =
        call(request(server, path)) { json.decodeFromString<ApiResponse<T>>(it.body!!.string()).data }

    private suspend fun <T> call(request: Request, read: (Response) -> T): T = withContext(Dispatchers.IO) {
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                val message = runCatching {
                    json.parseToJsonElement(response.body!!.string()).jsonObject["message"]?.jsonPrimitive?.contentOrNull
                }.getOrNull()
                throw ApiException(response.code, message.takeUnless { it.isNullOrEmpty() } ?: "HTTP ${response.code}")
            }
            read(response)
        }
    }
}
