package cn.brilelix.oa.server

import com.google.gson.JsonObject

/**
 * Login, the session and the account: the LAN probe page, checkLogin, logout and the update
 * check.
 */
object AuthRoutes : Routes {

    override fun install(server: OaServer) {
        // The LAN probe: any 2xx answer that the app's JSON converter reads.
        server.route("/app/common/inc/mobile.html", public = true) { ok() }
        server.route("/appdownload/goa/client/checkupdate.json", public = true) { req ->
            // The app downloads from the full address it is given: the file on this server.
            req.store.list("appVersion").firstOrNull()?.copy()
                ?.apply { addProperty("downloadUrl", req.server.url + "/" + str("downloadUrl")) }
        }
        server.route("/mobile/checkLogin", public = true) { req ->
            val user = req.store.find("users", "uid", req["uid"])
            when {
                user == null -> fail("用户不存在")
                user.str("password") != req["password"] -> fail("用户名或密码错误")
                else -> {
                    val organ = organsOf(req, user).first()
                    req.setCookie(req.server.newSession(user, organ))
                    ok(loginInfo(req, user, organ), "登录成功")
                }
            }
        }
        server.route("/mobile/logout") { req ->
            req.server.endSession(req)
            ok()
        }
    }

    /** The organs the user belongs to, the default one first. */
    fun organsOf(req: Req, user: JsonObject): List<JsonObject> =
        user.getAsJsonArray("organIds").mapNotNull { id -> req.store.find("organs", "organId", id.asInt) }

    /** The UserLoginInfo of [user] working in [organ]. */
    fun loginInfo(req: Req, user: JsonObject, organ: JsonObject): Map<String, Any?> = mapOf(
        "downLoadIp" to req.server.url,
        "personName" to user.str("personName"),
        "uid" to user.str("uid"),
        "organName" to organ.str("organName"),
        "unitName" to organ.str("unitName"),
        "organId" to organ.str("organId"),
        "unitId" to organ.str("unitId"),
        "personId" to user.str("personId"),
        "userId" to user.str("userId"),
        "permission" to mapOf("sendNotice" to user.get("sendNotice")?.asInt),
        "platformCode" to user.str("platformCode"),
        "dn" to user.str("dn")
    )
}
