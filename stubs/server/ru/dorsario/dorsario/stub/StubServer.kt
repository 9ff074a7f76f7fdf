// A stand-in for the app's backend API (the cargo-service host) and for the ip-api.com geo-IP
// lookup, used by tests and the start command. It listens on 127.0.0.1 at a free port and keeps
// users, tokens, tracker items and settings in memory.
package ru.dorsario.dorsario.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class StubServer private constructor(
    countryCode: String,
    lat: Double,
    lon: Double
) {

    companion object {
        private val STRING_SETTINGS = listOf("typeof", "cat_id", "country", "region_id", "city_id")
        private val FLAG_SETTINGS = listOf(
            "notify",
            "sound",
            "push_notifications_personal_order",
            "push_notifications_order",
            "push_notifications_order_all",
            "push_notifications_order_gruz",
            "push_notifications_order_gruz_region",
            "push_notify_down_5",
            "push_notify_down_10",
            "push_notify_down_15"
        )

        /** Starts on 127.0.0.1 at a free port. */
        fun start(countryCode: String = "RU", lat: Double = 55.75, lon: Double = 37.62): StubServer =
            StubServer(countryCode, lat, lon).also { it.server.start() }
    }

    private class User(
        val id: String,
        val name: String,
        val email: String?,
        val phone: String?,
        val password: String,
        val offerId: String?
    ) {
        var pushToken: String? = null
        val items = LinkedHashMap<String, Item>()
        val settings: MutableMap<String, Any?> = LinkedHashMap<String, Any?>().apply {
            STRING_SETTINGS.forEach { put(it, null) }
            FLAG_SETTINGS.forEach { put(it, 0) }
        }

        fun contact() = email ?: phone.orEmpty()
    }

    private class Item(val id: String, val name: String, val owner: User) {
        val locations = mutableListOf<Pair<Double, Double>>()
    }

    private class ApiError(message: String) : Exception(message)

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val lock = Any()
    private val users = mutableListOf<User>()
    private val tokens = HashMap<String, User>()
    private val items = HashMap<String, Item>()
    private var nextUserId = 1
    private val lookups = AtomicInteger()

    private val pool: ExecutorService = Executors.newFixedThreadPool(4) { runnable ->
        Thread(runnable, "stub-server").apply { isDaemon = true }
    }
    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            executor = pool
        }

    val url: String = "http://127.0.0.1:${server.address.port}/"

    /** Answered by /json from now on. */
    @Volatile var countryCode: String = countryCode
    @Volatile var lat: Double = lat
    @Volatile var lon: Double = lon

    /** How many /json requests were served. */
    val ipLookups: Int get() = lookups.get()

    /** Adds a user and returns its id; a contact containing "@" is an e-mail, else phone digits. */
    fun addUser(contact: String, name: String, password: String): String = synchronized(lock) {
        require(findUser(contact) == null) { "User $contact already exists" }
        val isEmail = "@" in contact
        createUser(name, if (isEmail) contact else null, if (isEmail) null else contact, password, null).id
    }

    /** Adds a tracker item to that user. */
    fun addItem(contact: String, itemId: String, name: String) {
        synchronized(lock) {
            val user = requireUser(contact)
            require(itemId !in items) { "Item $itemId already exists" }
            val item = Item(itemId, name, user)
            items[itemId] = item
            user.items[itemId] = item
        }
    }

    /** Points posted for the item, as (loc_x, loc_y). */
    fun locations(itemId: String): List<Pair<Double, Double>> = synchronized(lock) {
        requireNotNull(items[itemId]) { "No item $itemId" }.locations.toList()
    }

    fun pushToken(contact: String): String? = synchronized(lock) { requireUser(contact).pushToken }

    /** Stored settings, with the same keys as get_settings but without status. */
    fun settings(contact: String): Map<String, Any?> =
        synchronized(lock) { LinkedHashMap(requireUser(contact).settings) }

    /** The offerid sent at registration. */
    fun offerId(contact: String): String? = synchronized(lock) { requireUser(contact).offerId }

    /** True when the contact was registered as a phone, false for an e-mail. */
    fun isPhone(contact: String): Boolean = synchronized(lock) { requireUser(contact).phone == contact }

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    // --- state helpers, called with the lock held ---

    private fun findUser(contact: String): User? = users.find { it.email == contact || it.phone == contact }

    private fun requireUser(contact: String): User =
        requireNotNull(findUser(contact)) { "No user $contact" }

    private fun createUser(name: String, email: String?, phone: String?, password: String, offerId: String?): User =
        User((nextUserId++).toString(), name, email, phone, password, offerId).also { users += it }

    private fun userFor(form: Map<String, String>): User =
        form["token"]?.let { tokens[it] } ?: throw ApiError("Пользователь не авторизован")

    private fun loginAnswer(user: User): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return mapOf("status" to "ok", "user_id" to user.id, "name" to user.name, "x-auth-token" to token)
    }

    // --- HTTP ---

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val method = exchange.requestMethod.uppercase()
            when {
                // Only the bare /json path matches. The ip-api.com /json/{address} form gets 404
                // here, and a fields or lang query is ignored rather than applied.
                method == "GET" && path == "/json" -> respond(exchange, 200, ipLookup())
                method == "POST" && path.startsWith("/api") -> {
                    val answer = try {
                        val form = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                        synchronized(lock) { api(path, form) }
                    } catch (e: ApiError) {
                        failure(e.message.orEmpty())
                    } catch (e: IllegalArgumentException) {
                        failure("Неверный запрос") // a malformed %-escape in the body
                    }
                    if (answer == null) respond(exchange, 404, failure("Метод не найден"))
                    else respond(exchange, 200, answer)
                }
                else -> respond(exchange, 404, failure("Метод не найден"))
            }
        } catch (e: Exception) {
            runCatching { respond(exchange, 500, failure(e.toString())) }
        } finally {
            exchange.close()
        }
    }

    private fun ipLookup(): Map<String, Any?> {
        lookups.incrementAndGet()
        // ip-api.com also returns city, region, timezone, ISP and the queried address, all looked
        // up from the caller's IP. Here only these four fields come back, set by hand, whatever
        // the address.
        return mapOf("status" to "success", "lat" to lat, "lon" to lon, "countryCode" to countryCode)
    }

    /** Runs one API call with the lock held; null means an unknown path. */
    private fun api(path: String, form: Map<String, String>): Map<String, Any?>? = when (path) {
        "/api3/login" -> {
            val user = findUser(form["login"].orEmpty()) ?: throw ApiError("Пользователь не найден")
            if (user.password != form["password"]) throw ApiError("Неверный пароль")
            loginAnswer(user)
        }
        "/api3/register" -> register(form, form["email"].orEmpty(), isEmail = true)
        "/api3/register_phone" -> register(form, form["phone"].orEmpty(), isEmail = false)
        "/api3/remind" -> {
            val user = findUser(form["email"].orEmpty()) ?: throw ApiError("Пользователь не найден")
            mapOf("status" to "ok", "message" to "Новый пароль отправлен на ${user.contact()}")
        }
        "/api3/check_tracker" -> mapOf("status" to if (userFor(form).items.isEmpty()) "0" else "1")
        "/api3/set_push_token" -> {
            val user = userFor(form)
            user.pushToken = form["push_token"]
            ok()
        }
        "/api3/get_user_items" -> {
            val results = userFor(form).items.values.map { mapOf("id" to it.id, "name" to it.name) }
            mapOf("status" to "ok", "results" to results)
        }
        "/api3/set_item_location" -> {
            val user = userFor(form)
            val item = user.items[form["item_id"]] ?: throw ApiError("Объект не найден")
            val x = form["loc_x"]?.toDoubleOrNull()?.takeIf { it.isFinite() }
            val y = form["loc_y"]?.toDoubleOrNull()?.takeIf { it.isFinite() }
            if (x == null || y == null) throw ApiError("Неверные координаты")
            item.locations += x to y
            ok()
        }
        "/api4/get_settings" -> LinkedHashMap(userFor(form).settings).apply { put("status", "ok") }
        "/api5/set_settings" -> {
            val user = userFor(form)
            STRING_SETTINGS.forEach { user.settings[it] = form[it] }
            FLAG_SETTINGS.forEach { user.settings[it] = form[it]?.trim()?.toIntOrNull() ?: 0 }
            form["push_token"]?.let { user.pushToken = it }
            ok()
        }
        else -> null
    }

    private fun register(form: Map<String, String>, contact: String, isEmail: Boolean): Map<String, Any?> {
        val password = form["password"].orEmpty()
        when {
            contact.isEmpty() -> throw ApiError(if (isEmail) "Укажите e-mail" else "Укажите телефон")
            password.isEmpty() -> throw ApiError("Укажите пароль")
            form["passconf"] != password -> throw ApiError("Пароли не совпадают")
            form["agreement"] != "1" -> throw ApiError("Необходимо принять пользовательское соглашение")
            findUser(contact) != null -> throw ApiError("Пользователь уже зарегистрирован")
        }
        val user = createUser(
            name = form["firstname"].orEmpty(),
            email = if (isEmail) contact else null,
            phone = if (isEmail) null else contact,
            password = password,
            offerId = form["offerid"]
        )
        return loginAnswer(user)
    }

    private fun parseForm(body: String): Map<String, String> =
        body.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = if ('=' in pair) pair.substringAfter('=') else ""
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }

    private fun ok(): Map<String, Any?> = mapOf("status" to "ok")

    private fun failure(message: String): Map<String, Any?> = mapOf("status" to "error", "error_message" to message)

    private fun respond(exchange: HttpExchange, code: Int, body: Map<String, Any?>) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
