/*
 * Answers the app's contact requests from the store's users, organs, contactGroups, contactMembers
 * and contactShares lists, replying with maps built by contactItem, node and shareRecord. Group
 * COMMON (1) holds every user's frequent contacts, told apart by ownerId, so adding gives the new
 * member the session user's ownerId and removing only matches members that have it. The unit tree
 * follows parentId: none lists one node per distinct unitId, an organId lists that organ's
 * persons, and any other value is taken as a unitId whose organs are listed. Names filter by
 * substring, and an empty name keeps everyone.
 */
package cn.brilelix.oa.server

import com.google.gson.JsonObject

/**
 * Contacts: directories, groups, shares, frequent contacts, contact card.
 * Group 1 is each user's frequent contacts (members keyed by ownerId); the unit tree comes from
 * the organs of users.json.
 */
object ContactRoutes : Routes {

    private const val COMMON = 1

    override fun install(server: OaServer) {
        server.route("/mobile/getAddressBookMenu") { req -> ok(req.store.list("contactMenus")) }

        // Personal groups: the frequent contacts and the groups the user made.
        server.route("/mobile/getGroupListByType") { req ->
            val me = req.user.get("userId").asInt
            ok(mapOf("list" to req.store.list("contactGroups").filter {
                it.str("type") == req["type"] && (it.get("id").asInt == COMMON || it.get("ownerId").asInt == me)
            }))
        }

        // Members of a group, one page, as a bare list.
        server.route("/mobile/getListPage4List") { req ->
            val groupId = req.int("groupId", COMMON)
            val members = req.store.list("contactMembers").filter {
                it.get("groupId").asInt == groupId && (groupId != COMMON || it.get("ownerId").asInt == me(req))
            }
            val items = members.mapNotNull { m -> req.store.find("users", "userId", m.get("userId").asInt) }
                .filter { byName(req, it) }
                .map { contactItem(req, it) }
            ok(page(items, req)["data"])
        }

        // The public directory: the persons of a unit, or everyone matching a name.
        server.route("/mobile/getListPage3Ggtxb") { req ->
            val unitId = req["unitId"]
            val items = req.store.list("users")
                .filter { u -> unitId == null || AuthRoutes.organsOf(req, u).any { it.str("unitId") == unitId } }
                .filter { byName(req, it) }
                .map { contactItem(req, it) }
            ok(page(items, req))
        }

        server.route("/mobile/getGgtxInfo") { req ->
            val user = when {
                req["personId"] != null -> req.store.find("users", "personId", req["personId"])
                req["userId"] != null -> req.store.find("users", "userId", req["userId"])
                else -> req.user
            }
            if (user == null) fail("联系人不存在") else ok(contactItem(req, user))
        }

        server.route("/addressbook/addInSystemContact") { req ->
            val userId = req["ids"]?.toIntOrNull()
            when {
                userId == null || req.store.find("users", "userId", userId) == null -> fail("联系人不存在")
                commonMember(req, userId) != null -> fail("已在常用联系人中")
                else -> {
                    req.store.list("contactMembers").add(JsonObject().apply {
                        addProperty("id", req.store.newId())
                        addProperty("groupId", COMMON)
                        addProperty("ownerId", me(req))
                        addProperty("userId", userId)
                    })
                    ok(null, "添加成功")
                }
            }
        }

        server.route("/addressbook/delContact") { req ->
            val removed = req.store.list("contactMembers").removeIf {
                it.str("id") == req["ids"] && it.get("ownerId").asInt == me(req)
            }
            if (removed) ok(null, "移出成功") else fail("联系人不存在")
        }

        // The unit tree: units at the top, then a unit's organs, then an organ's persons.
        server.route("/mobile/getAddressBookOrganPersonList") { req ->
            val organs = req.store.list("organs")
            val users = req.store.list("users")
            fun personsOf(organId: String?) = users.filter { u -> u.getAsJsonArray("organIds").any { it.asString == organId } }
            val parentId = req["parentId"]
            val nodes = when {
                parentId == null -> organs.distinctBy { it.str("unitId") }.map { o ->
                    val unitOrgans = organs.filter { it.str("unitId") == o.str("unitId") }
                    node("OrganUnit", o.str("unitName"), o.str("unitId"), o.str("unitId"), unitOrgans.size)
                }
                organs.any { it.str("organId") == parentId } -> personsOf(parentId).map { u ->
                    val organ = organs.first { it.str("organId") == parentId }
                    node("PERSON", u.str("personName"), parentId, organ.str("unitId"), 0) + mapOf(
                        "personId" to u.str("personId"), "userId" to u.str("userId"), "mobile" to u.str("mobile"),
                        "positions" to u.str("positions"), "platformCode" to u.str("platformCode"), "dn" to u.str("dn")
                    )
                }
                else -> organs.filter { it.str("unitId") == parentId }.map { o ->
                    node("Organ", o.str("organName"), o.str("organId"), parentId, personsOf(o.str("organId")).size)
                }
            }
            ok(nodes)
        }

        // Groups others shared with me, and the groups I shared.
        server.route("/addressbook/getShareList") { req ->
            ok(mapOf("list" to req.store.list("contactShares").filter { it.get("toId").asInt == me(req) }.map { s ->
                val group = group(req, s)
                val from = req.store.find("users", "userId", s.get("fromId").asInt)!!
                mapOf(
                    "id" to s.get("id").asInt, "groupId" to group.get("id").asInt, "groupName" to group.str("name"),
                    "groupType" to group.str("type"), "groupContentType" to group.get("groupContentType").asInt,
                    "toUserId" to s.str("toId"), "personName" to from.str("personName"), "isSelf" to false,
                    "createDate" to s.str("createTime"),
                    "userEO" to mapOf("userId" to from.get("userId").asInt, "uid" to from.str("uid"), "personName" to from.str("personName"))
                )
            }))
        }
        server.route("/addressbook/getSelShareListItem") { req ->
            ok(myShares(req).distinctBy { it.get("groupId").asInt }.map { shareRecord(req, it) })
        }
        server.route("/addressbook/getSelShareList") { req ->
            ok(page(myShares(req).filter { it.str("groupId") == req["groupId"] }.map { shareRecord(req, it) }, req))
        }
    }

    private fun me(req: Req): Int = req.user.get("userId").asInt

    private fun byName(req: Req, user: JsonObject): Boolean =
        req["name"].isNullOrEmpty() || user.str("personName")!!.contains(req["name"]!!)

    private fun commonMember(req: Req, userId: Int): JsonObject? = req.store.list("contactMembers").firstOrNull {
        it.get("groupId").asInt == COMMON && it.get("ownerId").asInt == me(req) && it.get("userId").asInt == userId
    }

    /** A ContactItem: [user] in the session's organ if it is me, else in their first organ. */
    private fun contactItem(req: Req, user: JsonObject): Map<String, Any?> {
        val organ = if (user === req.user) req.organ else AuthRoutes.organsOf(req, user).first()
        val member = commonMember(req, user.get("userId").asInt)
        return mapOf(
            "id" to member?.get("id")?.asInt, "name" to user.str("personName"),
            "personId" to user.get("personId").asInt, "userId" to user.get("userId").asInt,
            "unitId" to organ.get("unitId").asInt, "unitName" to organ.str("unitName"),
            "organId" to organ.get("organId").asInt, "organName" to organ.str("organName"),
            "mobile" to user.str("mobile"), "officePhone" to user.str("officePhone"),
            "officeAddress" to user.str("officeAddress"), "positions" to user.str("positions"),
            "isCommon" to if (member != null) 1 else 0,
            "platformCode" to user.str("platformCode"), "dn" to user.str("dn")
        )
    }

    /** A Contact node of the unit tree; every text field is given, as the model wants them set. */
    private fun node(type: String, name: String?, organId: String?, unitId: String?, children: Int): Map<String, Any?> = mapOf(
        "type" to type, "name" to name, "organId" to organId, "unitId" to unitId, "childCount" to children,
        "isParent" to (type != "PERSON"), "isExternal" to false, "dn" to "", "personId" to "", "userId" to "",
        "platformCode" to "", "positions" to "", "mobile" to ""
    )

    private fun group(req: Req, share: JsonObject): JsonObject = req.store.find("contactGroups", "id", share.get("groupId").asInt)!!

    private fun myShares(req: Req) = req.store.list("contactShares").filter { it.get("fromId").asInt == me(req) }

    private fun shareRecord(req: Req, share: JsonObject): Map<String, Any?> {
        val group = group(req, share)
        val to = req.store.find("users", "userId", share.get("toId").asInt)!!
        val organ = AuthRoutes.organsOf(req, to).first()
        return mapOf(
            "id" to share.get("id").asInt, "groupId" to group.get("id").asInt, "groupName" to group.str("name"),
            "groupContentType" to group.get("groupContentType").asInt, "createTime" to share.str("createTime"),
            "toUserId" to to.str("userId"), "toUserName" to to.str("personName"),
            "organName" to organ.str("organName"), "unitName" to organ.str("unitName"),
            "shareUserName" to req.user.str("personName")
        )
    }
}
