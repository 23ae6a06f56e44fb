package cn.brilelix.oa.server

/**
 * The account and user centre: password, departments, profile fields.
 */
object AccountRoutes : Routes {

    override fun install(server: OaServer) {
        server.route("/mobile/updateUserPass") { req ->
            when {
                req.user.str("password") != req["oldPass"] -> fail("原密码不正确")
                req["password"].isNullOrEmpty() -> fail("新密码不能为空")
                else -> {
                    req.user.addProperty("password", req["password"])
                    ok(null, "修改成功")
                }
            }
        }
        // The user's departments; the app marks the current one by its organName.
        server.route("/mobile/getAllPersons4CurrentUser") { req ->
            val user = req.user
            val organs = AuthRoutes.organsOf(req, user)
            ok(organs.map { organ ->
                mapOf(
                    "unitName" to organ.str("unitName"),
                    "isPluralistic" to (organs.size > 1),
                    "userId" to user.get("userId").asInt,
                    "token" to null,
                    "personName" to user.str("personName"),
                    "uid" to user.str("uid"),
                    "organName" to organ.str("organName"),
                    "coreMail" to "",
                    "isUseSignatureImg" to false,
                    "organId" to organ.get("organId").asInt,
                    "unitId" to organ.get("unitId").asInt,
                    "personId" to user.get("personId").asInt,
                    "status" to "NORMAL"
                )
            })
        }
        server.route("/mobile/switchOrgan") { req ->
            val organ = AuthRoutes.organsOf(req, req.user).firstOrNull { it.str("organId") == req["organId"] }
            if (organ == null) {
                fail("不在该部门")
            } else {
                req.session!!.organ = organ
                ok(AuthRoutes.loginInfo(req, req.user, organ), "切换成功")
            }
        }
        listOf(
            "/mobile/updateUserMobile" to "mobile",
            "/mobile/updateUserOfficePhone" to "officePhone",
            "/mobile/updateUserOfficeAddress" to "officeAddress"
        ).forEach { (path, field) ->
            server.route(path) { req ->
                val value = req[field]
                if (value.isNullOrEmpty()) {
                    fail("不能为空")
                } else {
                    req.user.addProperty(field, value)
                    ok(null, "修改成功")
                }
            }
        }
    }
}
