package cn.brilelix.oa.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/**
 * Replacement of the office server for this machine: it answers the app's calls from its own
 * in-memory data (Store, seeded from stubs/server/data/), keeps a session per cookie, and changes
 * its state with the actions the app sends. Each area of the app installs its routes (Routes).
 */
class OaServer(port: Int = 0) {

    val store = Store.load()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableMapOf<String, Route>()
    private val sessions = mutableMapOf<String, Session>()

    /** Base address, http://127.0.0.1:port. */
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        listOf(
            AuthRoutes, AccountRoutes, HomeRoutes, DocRoutes, PickRoutes, ApprovalRoutes,
            NoticeRoutes, MailRoutes, MeetingRoutes, WorkRoutes, ContactRoutes
        ).forEach { it.install(this) }
        http.createContext("/") { exchange -> handle(exchange) }
    }

    /** A route answers one path; [public] ones need no session. */
    fun route(path: String, public: Boolean = false, handler: (Req) -> Any?) {
        routes[path] = Route(public, handler)
    }

    fun start(): OaServer {
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    /** Starts a session for [user] and returns its cookie value. */
    fun newSession(user: JsonObject, organ: JsonObject): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = Session(user, organ)
        return token
    }

    fun endSession(req: Req) {
        req.token?.let { sessions.remove(it) }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val query = exchange.requestURI.rawQuery
            val body = exchange.requestBody.readBytes()
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val params = linkedMapOf<String, String>()
            parseForm(query, params)
            val files = mutableListOf<Upload>()
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substringAfter("boundary=").trim('"'), params, files)
            } else if (body.isNotEmpty() && !type.startsWith("application/json")) {
                parseForm(String(body, Charsets.UTF_8), params)
            }
            val token = exchange.requestHeaders["Cookie"].orEmpty()
                .flatMap { it.split(";") }.map { it.trim() }
                .firstOrNull { it.startsWith("JSESSIONID=") }?.substringAfter("=")
            val key = if (path == "/mobile" && params["action"] != null) "/mobile?action=" + params["action"] else path
            val route = routes[key] ?: routes.entries.firstOrNull { it.key.endsWith("*") && key.startsWith(it.key.dropLast(1)) }?.value
            if (route == null) {
                send(exchange, 404, "text/plain", "no such page: $key".toByteArray())
                return
            }
            val session = token?.let { sessions[it] }
            if (!route.public && session == null) {
                send(exchange, 200, JSON, gson.toJson(mapOf("status" to 0, "desc" to "请重新登录", "data" to "-9")).toByteArray())
                return
            }
            val req = Req(this, key, params, session, token, files, exchange)
            when (val result = route.handler(req)) {
                is Raw -> send(exchange, result.status, result.type, result.bytes)
                else -> send(exchange, 200, JSON, gson.toJson(result).toByteArray())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            send(exchange, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val k = URLDecoder.decode(it.substringBefore("="), "UTF-8")
            into[k] = URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableList<Upload>) {
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = part.substring(0, headerEnd)
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (fileName != null) {
                files += Upload(name, URLDecoder.decode(String(fileName.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8), "UTF-8"), content)
            } else {
                params[name] = String(content, Charsets.UTF_8)
            }
        }
    }

    class Route(val public: Boolean, val handler: (Req) -> Any?)

    companion object {
        const val JSON = "application/json;charset=UTF-8"
        val gson: Gson = GsonBuilder().serializeNulls().create()
    }
}

/** The signed-in user and the organ that the session works in. */
class Session(var user: JsonObject, var organ: JsonObject)

class Upload(val name: String, val fileName: String, val bytes: ByteArray)

/** An answer that is not JSON: a page or a file. */
class Raw(val bytes: ByteArray, val type: String, val status: Int = 200)

class Req(
    val server: OaServer,
    val path: String,
    val params: Map<String, String>,
    val session: Session?,
    val token: String?,
    val files: List<Upload>,
    val exchange: HttpExchange
) {
    val store get() = server.store
    val user: JsonObject get() = session!!.user
    val organ: JsonObject get() = session!!.organ

    operator fun get(name: String): String? = params[name]

    fun int(name: String, default: Int = 0): Int = params[name]?.toIntOrNull() ?: default

    fun setCookie(token: String) = exchange.responseHeaders.add("Set-Cookie", "JSESSIONID=$token; Path=/")
}

/** The envelope {desc, status, data} of every JSON answer. */
fun ok(data: Any? = null, desc: String = "成功"): Map<String, Any?> = mapOf("desc" to desc, "status" to 1, "data" to data)

fun fail(desc: String): Map<String, Any?> = mapOf("desc" to desc, "status" to 0, "data" to null)

/** One page of [items] in {pageIndex, pageSize, data, total}; pageIndex starts at 0. */
fun page(items: List<Any>, req: Req): Map<String, Any?> {
    val size = req["pageSize"]?.toIntOrNull() ?: req["pageCount"]?.toIntOrNull() ?: 10
    val index = req.int("pageIndex")
    val slice = items.drop(index * size).take(size)
    return mapOf("pageIndex" to index.toString(), "pageSize" to size, "data" to slice, "total" to items.size)
}

/** Each area of the app adds its calls to the server. */
interface Routes {
    fun install(server: OaServer)
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

fun JsonElement.copy(): JsonObject = deepCopy().asJsonObject
