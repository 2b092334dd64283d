// Stands in for the app's game server (run by the game's operator, not part of this project):
// a small HTTP server on loopback, at the host and keys of res/values/server_settings.xml, that
// decrypts and checks each request like the real one would and keeps users, tokens, coins,
// sign-in days, bound accounts and withdraw orders in memory.
package com.alnoren.quizgame.server

import android.content.Context
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.crypto.QuizDesUtils
import com.alnoren.quizgame.common.utils.RequestSignUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.random.Random

object StandInServer {

    class Settings(val host: String, val apiKey: String, val signKey: String, val desKey: String)

    private class User(val userId: String, var refreshToken: String) {
        var coins = 0
        var totalCoins = 0
        var weekSignInDay = 0
        var lastSignDay = Long.MIN_VALUE
        var signInDays = 0
        var phone: String? = null
        var aliAccount: String? = null
        var wxOpenId: String? = null
        val coinOrders = mutableListOf<Map<String, Any?>>()
        val withdrawOrders = mutableListOf<Map<String, Any?>>()
        val usedItems = mutableSetOf<Int>()
        var lastWithdrawDay = Long.MIN_VALUE
        // activity type to the day of each claim
        val claims = mutableListOf<Pair<Int, Long>>()

        fun claimsToday(type: Int) = claims.count { it.first == type && it.second == today() }
    }

    private val gson = Gson()
    private var server: HttpServer? = null
    private lateinit var settings: Settings

    // All handlers run on the server's one dispatcher thread, so plain collections do.
    private val users = mutableMapOf<String, User>()
    private val accessTokens = mutableMapOf<String, String>()
    private val staleTokens = mutableSetOf<String>()
    private val forcedAnswers = mutableMapOf<String, Int>()
    // The SMS side: the last code sent to each phone
    private val smsCodes = mutableMapOf<String, String>()

    /** Params of the last feedback posted. */
    @Volatile
    var lastFeedback: Map<String, String>? = null
        private set

    // The day's full coins; a normal sign-in credits a sixth, a double one the full coins
    private val signInCoins = intArrayOf(60, 90, 120, 150, 180, 240, 600)

    // type 0: new-user item, once per user
    private class CashOutRule(val id: Int, val amount: Double, val coins: Int, val type: Int, val needSignDays: Int)

    private val cashOutRules = listOf(
        CashOutRule(1, 0.3, 3000, 0, 0), CashOutRule(2, 1.0, 10000, 1, 0),
        CashOutRule(3, 5.0, 50000, 1, 0), CashOutRule(4, 20.0, 200000, 1, 15)
    )

    private const val NORMAL_ENVELOPE = 15
    private const val NEW_USER_ENVELOPE = 4
    private const val DAILY_RED_PACKET = 2
    private const val RED_PACKET_TIMES = 3
    // 5, 6, 7: breakfast, lunch, dinner
    private val mealTypes = 5..7

    // Config data by id, the shapes ConfigManager reads
    private val configs = mapOf(
        875 to mapOf("rate" to 10000, "enabled" to true, "configEnabled" to true, "scheduleEnabled" to true),
        931 to mapOf("stores" to mapOf<String, Any>()),
        945 to mapOf<String, Any>(),
        976 to mapOf("backBlocked" to true, "rootClickable" to false),
        1136 to mapOf("adBlocking" to 0, "status" to 0, "showWhenLimited" to true, "redPacketEnabled" to true, "canShowAd" to true),
        1137 to mapOf("modules" to mapOf("open_ad" to 1, "reward_ad" to 4, "inforflow_ad" to 7, "fullvideo_ad" to 10))
    )

    fun start(context: Context) {
        start(Settings(
            context.getString(R.string.server_host), context.getString(R.string.server_api_key),
            context.getString(R.string.server_sign_key), context.getString(R.string.server_des_key)
        ))
    }

    @Synchronized
    fun start(settings: Settings) {
        if (server != null) return
        this.settings = settings
        val uri = URI(settings.host)
        server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Every access token issued so far is answered with 3007 from now on. */
    fun makeTokensStale() = synchronized(this) { staleTokens.addAll(accessTokens.keys) }

    /** Sets a user's sign-in round: [weekSignInDay] days signed, the last one today or yesterday. */
    fun setSignIn(userId: String, weekSignInDay: Int, signedToday: Boolean) = synchronized(this) {
        val user = users.getValue(userId)
        user.weekSignInDay = weekSignInDay
        user.lastSignDay = if (signedToday) today() else today() - 1
    }

    /** The last code sent by SMS to [phone], as the phone's owner reads it. */
    fun smsCode(phone: String): String? = synchronized(this) { smsCodes[phone] }

    /** The next request to path is answered with errorCode only. */
    fun answerNext(path: String, errorCode: Int) = synchronized(this) { forcedAnswers[path] = errorCode }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val query = parseForm(exchange.requestURI.rawQuery)
            when {
                path.startsWith("/ISO") -> handleApi(exchange, path)
                path == "/userfeedback/interface/clientfeedback.jsp" -> {
                    lastFeedback = parseForm(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
                    send(exchange, 200, "success".toByteArray())
                }
                path == "/userfeedback/interface/upload.jsp" -> {
                    val form = parseForm(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
                    val url = "${settings.host}/userfeedback/files/${UUID.randomUUID()}-${form["fileName"]}"
                    sendJson(exchange, mapOf("errorCode" to 0, "data" to mapOf("url" to url)))
                }
                path == "/time/getCurrentTime" -> sendJson(exchange, mapOf("errorCode" to 0, "currentTime" to System.currentTimeMillis()))
                path == "/config" -> {
                    val data = query["id"]?.toIntOrNull()?.let { configs[it] }
                    sendJson(exchange, if (data != null) mapOf("errorCode" to 0, "data" to data) else mapOf("errorCode" to 404))
                }
                else -> send(exchange, 404, ByteArray(0))
            }
        } catch (e: Exception) {
            send(exchange, 500, (e.message ?: "error").toByteArray())
        }
    }

    private fun handleApi(exchange: HttpExchange, path: String) {
        val rawQuery = exchange.requestURI.rawQuery ?: ""
        val json = try {
            QuizDesUtils.decryptToString(exchange.requestBody.readBytes(), settings.desKey)
        } catch (e: Exception) {
            send(exchange, 400, "bad body".toByteArray())
            return
        }
        val signature = RequestSignUtils.sign(settings.signKey, "POST", path, rawQuery, json)
        if (parseForm(rawQuery)["api_key"] != settings.apiKey || exchange.requestHeaders.getFirst("X-Signature") != signature) {
            send(exchange, 403, "bad signature".toByteArray())
            return
        }
        val body = JsonParser.parseString(json).asJsonObject
        val answer = synchronized(this) {
            val forced = forcedAnswers.remove(path)
            if (forced != null) {
                mapOf("errorCode" to forced)
            } else if (path in tokenFreePaths) {
                answerTokenFree(path, body)
            } else {
                val token = exchange.requestHeaders.getFirst("X-Auth-Token")
                val user = token?.takeIf { it !in staleTokens }?.let { accessTokens[it] }?.let { users[it] }
                if (user == null) error(3007, "access token expired") else answerForUser(path, body, user)
            }
        }
        val bytes = QuizDesUtils.encrypt(gson.toJson(answer), settings.desKey)
        send(exchange, 200, bytes)
    }

    private val tokenFreePaths = setOf("/ISO1880101", "/ISO1880102", "/ISO1880106")

    private fun answerTokenFree(path: String, body: JsonObject): Map<String, Any?> {
        val user = when (path) {
            "/ISO1880101" -> User("u" + UUID.randomUUID().toString().replace("-", "").take(12), newToken())
                .also { users[it.userId] = it }
            "/ISO1880102" -> body.str("userId")?.let { users[it] }?.takeIf { it.refreshToken == body.str("refreshToken") }
            else -> users.values.firstOrNull { it.refreshToken == body.str("refreshToken") }
        } ?: return mapOf("errorCode" to 3008, "message" to "login again")
        val accessToken = newToken()
        accessTokens[accessToken] = user.userId
        return ok(mapOf(
            "userId" to user.userId, "accessToken" to accessToken, "refreshToken" to user.refreshToken,
            "newUser" to (path == "/ISO1880101")
        ))
    }

    private fun answerForUser(path: String, body: JsonObject, user: User): Map<String, Any?> {
        return when (path) {
            "/ISO1880104" -> ok(userInfo(user))
            "/ISO1880107" -> {
                val account = body.str("account")
                when (body.int("type")) {
                    1 -> {
                        if (account == null || body.str("captcha") != smsCodes[account]) return error(4006, "wrong captcha")
                        user.phone = account
                    }
                    6 -> user.aliAccount = account ?: "alipay-${user.userId}"
                    13 -> user.wxOpenId = account ?: "wx-${user.userId}"
                    else -> return error(4007, "unknown account type")
                }
                ok(userInfo(user))
            }
            "/ISO1880108" -> {
                when (body.int("type")) {
                    1 -> user.phone = null
                    6 -> user.aliAccount = null
                    13 -> user.wxOpenId = null
                }
                ok(userInfo(user))
            }
            "/ISO1880109" -> {
                accessTokens.values.removeAll { it == user.userId }
                user.refreshToken = newToken()
                ok(null)
            }
            "/ISO1880110" -> {
                val phone = body.str("phone") ?: return error(4006, "no phone")
                val code = (100000 + Random.nextInt(900000)).toString()
                smsCodes[phone] = code
                println("SMS to $phone: $code")
                ok(mapOf("expireSeconds" to 300))
            }
            "/ISO1880111" -> ok(mapOf("authInfo" to "apiname=com.alipay.account.auth&target_id=${user.userId}&sign_type=RSA2"))
            "/ISO1880211" -> ok(coinInfo(user))
            "/ISO1880202" -> ok(mapOf("orders" to user.coinOrders))
            "/ISO1880203" -> {
                val amount = body.int("amount")
                if (user.coins + amount < 0) return error(4009, "not enough coins")
                addCoins(user, amount, body.str("description"))
                ok(coinInfo(user))
            }
            "/ISO1880514" -> ok(signInInfo(user))
            "/ISO1880515" -> {
                if (user.lastSignDay == today()) return error(4002, "already signed today")
                val day = currentWeekDay(user) + 1
                val coin = if (body.int("type") == 1) signInCoins[day - 1] else signInCoins[day - 1] / 6
                user.weekSignInDay = day
                user.lastSignDay = today()
                user.signInDays++
                addCoins(user, coin, "sign-in day $day")
                ok(mapOf("coin" to coin, "weekSignInDay" to day, "existingCoin" to user.coins, "totalCoin" to user.totalCoins))
            }
            "/ISO1880520" -> ok(mapOf("rules" to cashOutRules))
            "/ISO1880518" -> {
                val rule = cashOutRules.firstOrNull { it.id == body.int("itemId") } ?: return error(4008, "unknown item")
                ok(check(user, rule))
            }
            "/ISO1880509" -> {
                val rule = cashOutRules.firstOrNull { it.id == body.int("itemId") } ?: return error(4008, "unknown item")
                val status = check(user, rule)["status"]
                if (status != 0) return error(checkErrors.getValue(status as Int), "check failed: status $status")
                val payType = body.int("payType")
                if ((if (payType == 0) user.aliAccount else user.wxOpenId) == null) return error(4010, "no account bound")
                addCoins(user, -rule.coins, "withdraw ${rule.amount}")
                if (rule.type == 0) user.usedItems.add(rule.id)
                user.lastWithdrawDay = today()
                val order = mapOf(
                    "orderId" to UUID.randomUUID().toString(), "itemId" to rule.id, "amount" to rule.amount,
                    "coins" to rule.coins, "payType" to payType, "status" to 0, "time" to System.currentTimeMillis(),
                    "existingCoin" to user.coins
                )
                user.withdrawOrders.add(order)
                ok(order)
            }
            "/ISO1880513" -> ok(mapOf("orders" to user.withdrawOrders))
            "/ISO1880519" -> ok(mapOf(
                "floatRedPackageConfig" to mapOf(
                    "maxPackageCount" to 5, "maxCoinPerPackage" to 100, "acquireCount" to 3,
                    "userGetTimes" to user.claimsToday(NORMAL_ENVELOPE)
                ),
                "coinAccumulateConfig" to mapOf("mobileDataVelocity" to 3, "wifiVelocity" to 2),
                "newUserExclusiveConfig" to mapOf(
                    "realBonusCoin" to 3000, "againBonusCoin" to 2000, "userGetTimes" to user.claims.count { it.first == NEW_USER_ENVELOPE }
                ),
                "dailyRedPackageConfig" to mapOf(
                    "coin" to 200, "maxTimes" to RED_PACKET_TIMES, "userGetTimes" to user.claimsToday(DAILY_RED_PACKET)
                ),
                "threeMealsConfig" to mapOf(
                    "coin" to 300, "claimedMeals" to mealTypes.filter { user.claimsToday(it) > 0 }.map { it - mealTypes.first }
                )
            ))
            "/ISO1880526" -> {
                val types = body.getAsJsonArray("activityType")?.map { it.asInt } ?: emptyList()
                if (types.any { !canClaim(user, it) }) return error(4005, "limit reached")
                types.forEach { user.claims.add(it to today()) }
                ok(mapOf("userGetTimes" to types.sumOf { user.claims.count { c -> c.first == it } }))
            }
            else -> error(404, "unknown path $path")
        }
    }

    // New-user envelope once ever, daily red packet a few times a day, each meal once a day
    private fun canClaim(user: User, type: Int): Boolean = when (type) {
        NEW_USER_ENVELOPE -> user.claims.none { it.first == type }
        DAILY_RED_PACKET -> user.claimsToday(type) < RED_PACKET_TIMES
        in mealTypes -> user.claimsToday(type) == 0
        else -> true
    }

    private fun userInfo(user: User) = mapOf(
        "userId" to user.userId, "userName" to (user.phone ?: user.userId), "phone" to user.phone,
        "aliAccount" to user.aliAccount, "wxOpenId" to user.wxOpenId, "signInDays" to user.signInDays
    )

    private fun coinInfo(user: User) = mapOf("existingCoin" to user.coins, "totalCoin" to user.totalCoins)

    private fun addCoins(user: User, amount: Int, description: String?) {
        user.coins += amount
        if (amount > 0) user.totalCoins += amount
        user.coinOrders.add(mapOf("amount" to amount, "description" to description, "time" to System.currentTimeMillis()))
    }

    private fun today() = LocalDate.now().toEpochDay()

    // Days signed in the running 7-day round: it goes on only from yesterday or today.
    private fun currentWeekDay(user: User): Int = when {
        user.lastSignDay == today() -> user.weekSignInDay
        user.lastSignDay == today() - 1 && user.weekSignInDay < 7 -> user.weekSignInDay
        else -> 0
    }

    private fun signInInfo(user: User) = mapOf(
        "weekSignInDay" to currentWeekDay(user),
        "hadSigned" to (if (user.lastSignDay == today()) 1 else 0),
        "signInConfigs" to signInCoins.mapIndexed { i, coin -> mapOf("dayOrder" to i + 1, "coin" to coin) }
    )

    // Check status to the withdraw errorCode: once-only used, none left today, coins, sign-in days
    private val checkErrors = mapOf(1 to 4008, 2 to 4007, 3 to 4009, 4 to 4013, 5 to 4014)

    // One withdrawal a day
    private fun check(user: User, rule: CashOutRule): Map<String, Any> {
        val needSignDays = (rule.needSignDays - user.signInDays).coerceAtLeast(0)
        val status = when {
            rule.type == 0 && rule.id in user.usedItems -> 1
            user.lastWithdrawDay == today() -> 2
            user.coins < rule.coins -> 3
            needSignDays > 0 -> 4
            else -> 0
        }
        return mapOf("status" to status, "needSignDays" to needSignDays, "needBreakDays" to 0)
    }

    private fun ok(data: Any?) = mapOf("errorCode" to 0, "data" to data)

    private fun error(code: Int, message: String) = mapOf("errorCode" to code, "message" to message)

    private fun newToken() = UUID.randomUUID().toString()

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.int(name: String): Int = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0

    private fun parseForm(text: String?): Map<String, String> {
        if (text.isNullOrEmpty()) return emptyMap()
        return text.split("&").filter { it.isNotEmpty() }.associate {
            val parts = it.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
    }

    private fun sendJson(exchange: HttpExchange, answer: Map<String, Any?>) {
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        send(exchange, 200, gson.toJson(answer).toByteArray(Charsets.UTF_8))
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    /** Runs the stand-in on its own: `main [path to server_settings.xml]`. */
    @JvmStatic
    fun main(args: Array<String>) {
        val file = File(args.getOrElse(0) { "src/main/res/values/server_settings.xml" })
        val nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("string")
        val values = (0 until nodes.length).associate {
            val node = nodes.item(it)
            node.attributes.getNamedItem("name").nodeValue to node.textContent.trim()
        }
        start(Settings(values.getValue("server_host"), values.getValue("server_api_key"),
            values.getValue("server_sign_key"), values.getValue("server_des_key")))
        println("Stand-in server on ${values["server_host"]}")
    }
}
