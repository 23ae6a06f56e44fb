package cn.brilelix.oa.server

import com.google.gson.JsonObject

/**
 * The person and organ pickers: the organ tree and the person search.
 *
 * The tree is built from the organs and users of users.json: units ("Organ", id OrganEO<unitId>),
 * their departments ("OrganUnit", id OrganEO<organId>) and the persons of each department
 * ("Person", id PersonEO<personId>). Scope 1 (organ and department pickers) leaves persons out.
 * The pickers' personal groups are ContactRoutes' (/mobile/getGroupListByType, getListPage4List).
 */
object PickRoutes : Routes {

    override fun install(server: OaServer) {
        // Children of parentId (a unit or a department), else of organIds, else the units.
        server.route("/treeNode/getNodes") { req ->
            val persons = req["scope"] != "1"
            val parent = req["parentId"] ?: req["organIds"]
            val organs = req.store.list("organs")
            val nodes = when {
                parent == null -> units(req).map { unitNode(it) }
                organs.any { it.str("unitId") == parent } ->
                    organs.filter { it.str("unitId") == parent }.map { organNode(it, persons) }
                persons -> usersOf(req, parent).map { personNode(it, req.store.find("organs", "organId", parent)!!) }
                else -> emptyList()
            }
            ok(nodes)
        }
        // Name search: persons (by name or mobile) in organId (a unit or a department), units or
        // departments.
        server.route("/treeNode/getTreeNodeVOList") { req ->
            val name = req["name"] ?: ""
            val within = req["organId"]
            val nodes = when (req["type"]) {
                "organ" -> units(req).filter { it.str("unitName")!!.contains(name) }.map { unitNode(it) }
                "dept" -> req.store.list("organs").filter { it.str("organName")!!.contains(name) }.map { organNode(it, false) }
                else -> req.store.list("users").mapNotNull { user ->
                    val organ = AuthRoutes.organsOf(req, user)
                        .firstOrNull { within == null || it.str("organId") == within || it.str("unitId") == within }
                    val hit = user.str("personName")!!.contains(name) || user.str("mobile")!!.contains(name)
                    if (organ != null && hit) personNode(user, organ) else null
                }
            }
            ok(page(nodes, req))
        }
    }

    private fun units(req: Req): List<JsonObject> = req.store.list("organs").distinctBy { it.str("unitId") }

    private fun usersOf(req: Req, organId: String): List<JsonObject> =
        req.store.list("users").filter { user -> user.getAsJsonArray("organIds").any { it.asString == organId } }

    private fun unitNode(organ: JsonObject) = mapOf(
        "id" to "OrganEO" + organ.str("unitId"), "name" to organ.str("unitName"), "type" to "Organ", "isParent" to true,
        "unitId" to organ.get("unitId").asInt, "unitName" to organ.str("unitName"),
        "organId" to organ.get("unitId").asInt, "organName" to organ.str("unitName")
    )

    private fun organNode(organ: JsonObject, isParent: Boolean) = mapOf(
        "id" to "OrganEO" + organ.str("organId"), "name" to organ.str("organName"), "type" to "OrganUnit", "isParent" to isParent,
        "unitId" to organ.get("unitId").asInt, "unitName" to organ.str("unitName"),
        "organId" to organ.get("organId").asInt, "organName" to organ.str("organName")
    )

    private fun personNode(user: JsonObject, organ: JsonObject) = mapOf(
        "id" to "PersonEO" + user.str("personId"), "name" to user.str("personName"), "type" to "Person", "isParent" to false,
        "userId" to user.str("userId"), "personName" to user.str("personName"),
        "unitId" to organ.get("unitId").asInt, "unitName" to organ.str("unitName"),
        "organId" to organ.get("organId").asInt, "organName" to organ.str("organName"),
        "platformCode" to user.str("platformCode"), "dn" to user.str("dn")
    )
}
