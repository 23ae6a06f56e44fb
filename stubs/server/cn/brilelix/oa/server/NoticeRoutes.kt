/*
 * Notice handlers are registered on OaServer; each reads parameters through Req, reads and changes
 * the shared in-memory store, and answers with the ok or fail envelope. saveSend turns the
 * receiver scope into user ids and department ids, then adds the notice under a fresh store id. It
 * then calls receive, which skips any receipt whose infoId, kind and owner already exist, so a
 * receiver named twice gets one receipt. The three list routes filter receipts by kind and by the
 * session's userId or organId, join each receipt to its notice, keep titles that contain the title
 * parameter, sort by the createDate text with the newest first, and return one page. The detail,
 * reply, attend and forward routes first pass through mine, so a receipt is reached only by its
 * owner or, for a unit receipt, by the session's department; opening a person or unit receipt for
 * the first time sets isRead and readTime.
 */
package cn.brilelix.oa.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Notices: menus, lists, detail, reply, attend, forward, send, condition, void.
 *
 * notices.json holds the menus (noticeMenus), the notices (notices: infoId, title, noticeType 0
 * meeting / 1 other, place, startDate, endDate, replyTime, remark, creator, attachment ids, isInvalid)
 * and their receipts (noticeReceipts: receivedId, infoId, kind person / unit / send, userId or
 * organId, isRead, readTime, isReply, replyDesc, replyDate, isAttend, forwardFlag, replies). A
 * notice sent to persons gives each a person receipt, one sent to units gives each department a
 * unit receipt; the sender keeps a send receipt. Attachments are entries of files (see uploads).
 */
object NoticeRoutes : Routes {

    override fun install(server: OaServer) {
        server.route("/mobile/notice/getMenu") { req -> ok(req.store.list("noticeMenus")) }
        server.route("/mobile/notice/personalReceList") { req ->
            list(req, "Notice_personal") { it.str("kind") == "person" && it.str("userId") == me(req) }
        }
        server.route("/mobile/notice/unitReceList") { req ->
            list(req, "Notice_unit") { it.str("kind") == "unit" && it.str("organId") == req.organ.str("organId") }
        }
        server.route("/mobile/notice/sendReceList") { req ->
            list(req, "Notice_send") { it.str("kind") == "send" && it.str("userId") == me(req) }
        }
        server.route("/mobile/notice/noticeInfo") { req ->
            val receipt = mine(req, req["receivedId"]) ?: return@route fail("通知不存在")
            val notice = notice(req, receipt) ?: return@route fail("通知不存在")
            if (receipt.str("kind") != "send" && receipt.get("isRead")?.asInt != 1) {
                receipt.addProperty("isRead", 1)
                receipt.addProperty("readTime", System.currentTimeMillis())
            }
            ok(detail(req, notice, receipt))
        }
        server.route("/mobile/notice/otherReply") { req ->
            val receipt = mine(req, req["receivedId"]) ?: return@route fail("通知不存在")
            reply(req, receipt, req["replyDesc"])
            ok(desc = "回复成功")
        }
        server.route("/mobile/notice/meetingReply") { req ->
            val receipt = mine(req, req["receivedId"]) ?: return@route fail("通知不存在")
            receipt.addProperty("isAttend", req.int("isAttend"))
            reply(req, receipt, req["replyDesc"])
            ok(desc = "提交成功")
        }
        server.route("/mobile/notice/personalForward") { req ->
            val receipt = mine(req, req["receivedId"]) ?: return@route fail("通知不存在")
            val persons = JsonParser.parseString(req["personVOList"] ?: "[]").asJsonArray
                .mapNotNull { user(req, it.asJsonObject.str("userId")) ?: user(req, it.asJsonObject.str("id")) }
            if (persons.isEmpty()) return@route fail("请选择办理人")
            persons.forEach { receive(req, receipt.get("infoId").asInt, "person", it.str("userId")!!, forwarded = true) }
            receipt.addProperty("isForward", 1)
            ok(desc = "转发成功")
        }
        server.route("/noticeInfo/makeInvalid") { req ->
            val notice = req.store.find("notices", "infoId", req["infoId"]) ?: return@route fail("通知不存在")
            if (notice.str("createUserId") != me(req)) return@route fail("只有发布人可以作废")
            notice.addProperty("isInvalid", "1")
            notice.addProperty("invalidReason", req["invalidReason"])
            ok(desc = "作废成功")
        }
        server.route("/mobile/notice/dealSituation") { req -> ok(situation(req)) }
        server.route("/mobile/notice/saveSend") { req -> send(req) }
    }

    private fun me(req: Req) = req.user.str("userId")

    private fun now(pattern: String = "yyyy-MM-dd HH:mm:ss") = SimpleDateFormat(pattern).format(Date())

    private fun notice(req: Req, receipt: JsonObject) = req.store.find("notices", "infoId", receipt.str("infoId"))

    /** The receipt [id] if it is the user's own, one of the session's department, or the user's sent notice. */
    private fun mine(req: Req, id: String?): JsonObject? = req.store.find("noticeReceipts", "receivedId", id)?.takeIf {
        if (it.str("kind") == "unit") it.str("organId") == req.organ.str("organId") else it.str("userId") == me(req)
    }

    /** A user named by a userId, a personId or the pickers' PersonEO<personId>. */
    private fun user(req: Req, id: String?): JsonObject? {
        if (id.isNullOrEmpty()) return null
        if (id.startsWith("PersonEO")) return req.store.find("users", "personId", id.removePrefix("PersonEO"))
        return req.store.find("users", "userId", id) ?: req.store.find("users", "personId", id)
    }

    /** The departments named by an organId, a unitId or the pickers' OrganEO<id>. */
    private fun organs(req: Req, id: String): List<JsonObject> {
        val key = id.removePrefix("OrganEO")
        return req.store.find("organs", "organId", key)?.let { listOf(it) }
            ?: req.store.list("organs").filter { it.str("unitId") == key }
    }

    private fun receive(req: Req, infoId: Int, kind: String, owner: String, forwarded: Boolean = false) {
        val key = if (kind == "unit") "organId" else "userId"
        if (req.store.list("noticeReceipts").any { it.get("infoId").asInt == infoId && it.str("kind") == kind && it.str(key) == owner }) return
        req.store.list("noticeReceipts").add(JsonObject().apply {
            addProperty("receivedId", req.store.newId())
            addProperty("infoId", infoId)
            addProperty("kind", kind)
            addProperty(key, owner.toInt())
            addProperty("isRead", 0)
            addProperty("isReply", 0)
            addProperty("forwardFlag", if (forwarded) 1 else 0)
        })
    }

    private fun reply(req: Req, receipt: JsonObject, text: String?) {
        receipt.addProperty("isReply", 1)
        receipt.addProperty("replyUserId", me(req)!!.toInt())
        receipt.addProperty("replyDate", now())
        if (text != null) {
            receipt.addProperty("replyDesc", text)
            val replies = receipt.getAsJsonArray("replies") ?: JsonArray().also { receipt.add("replies", it) }
            replies.add(JsonObject().apply { addProperty("replyDesc", text); addProperty("createDate", now()) })
        }
    }

    /** One page of the receipts that [filter] keeps, newest first, as NoticeItems with [code]. */
    private fun list(req: Req, code: String, filter: (JsonObject) -> Boolean): Any {
        val title = req["title"].orEmpty()
        val rows = req.store.list("noticeReceipts").filter(filter).mapNotNull { receipt ->
            notice(req, receipt)?.takeIf { it.str("title")!!.contains(title) }?.let { row(it, receipt, code) }
        }.sortedByDescending { it["createDate"].toString() }
        return ok(page(rows, req))
    }

    private fun epoch(date: String?): Long? = date?.let { SimpleDateFormat("yyyy-MM-dd HH:mm").parse(it).time }

    private fun row(notice: JsonObject, receipt: JsonObject, code: String): Map<String, Any?> = mapOf(
        "code" to code, "infoId" to notice.get("infoId").asInt, "receivedId" to receipt.get("receivedId").asInt,
        "title" to notice.str("title"), "noticeTitle" to notice.str("title"), "remark" to notice.str("remark"),
        "noticeType" to notice.get("noticeType").asInt, "place" to notice.str("place"),
        "startDate" to epoch(notice.str("startDate")), "endDate" to epoch(notice.str("endDate")),
        "hasReplyLimit" to notice.get("hasReplyLimit")?.asInt, "replyTime" to notice.str("replyTime"),
        "createUnitName" to notice.str("createUnitName"), "createPersonName" to notice.str("createPersonName"),
        "createUserId" to notice.get("createUserId").asInt, "createDate" to notice.str("createDate"),
        "sendTime" to notice.str("createDate"), "isInvalid" to notice.str("isInvalid"),
        "invalidReason" to notice.str("invalidReason"), "isRead" to receipt.get("isRead")?.asInt,
        "isReply" to receipt.get("isReply")?.asInt, "forwardFlag" to receipt.get("forwardFlag")?.asInt,
        "receiveScopType" to notice.str("receiveScopType")
    )

    private fun detail(req: Req, notice: JsonObject, receipt: JsonObject): Map<String, Any?> {
        val ids = notice.str("attachment").orEmpty().split(",").filter { it.isNotEmpty() }
        val attachs = ids.mapNotNull { req.store.find("files", "id", it) }.map { attach(it) }
        val user = receipt.str("userId")?.let { req.store.find("users", "userId", it) }
        val organ = receipt.str("organId")?.let { req.store.find("organs", "organId", it) }
        return mapOf(
            "infoId" to notice.get("infoId").asInt, "receivedId" to receipt.get("receivedId").asInt,
            "title" to notice.str("title"), "noticeTitle" to notice.str("title"), "remark" to notice.str("remark"),
            "noticeType" to notice.get("noticeType").asInt, "place" to notice.str("place"),
            "startDate" to notice.str("startDate"), "endDate" to notice.str("endDate"),
            "hasReplyLimit" to notice.get("hasReplyLimit")?.asInt, "replyTime" to notice.str("replyTime"),
            "createUnitName" to notice.str("createUnitName"), "createOrganName" to notice.str("createOrganName"),
            "createPersonName" to notice.str("createPersonName"), "createUserId" to notice.get("createUserId").asInt,
            "createDate" to notice.str("createDate"), "isInvalid" to notice.str("isInvalid"),
            "invalidReason" to notice.str("invalidReason"), "attachment" to notice.str("attachment"), "attachs" to attachs,
            "isRead" to receipt.get("isRead")?.asInt, "readTime" to receipt.get("readTime")?.asLong,
            "isReply" to receipt.get("isReply")?.asInt, "isAttend" to receipt.get("isAttend")?.asInt,
            "replyDesc" to receipt.str("replyDesc"), "replyDescList" to (receipt.get("replies") ?: JsonArray()),
            "forwardFlag" to receipt.get("forwardFlag")?.asInt, "isForward" to receipt.get("isForward")?.asInt,
            "receiveUserId" to user?.get("userId")?.asInt, "receiveUserName" to user?.str("personName"),
            "receiveOrganName" to organ?.str("organName"), "unitName" to (organ ?: req.organ).str("unitName")
        )
    }

    fun attach(file: JsonObject): Map<String, Any?> = mapOf(
        "attachmentId" to file.get("id").asInt, "fileName" to file.str("fileName"), "filePath" to file.str("path"),
        "fileSize" to file.get("fileSize")?.asInt, "sizeText" to file.str("sizeText"), "createDate" to file.str("createDate")
    )

    /**
     * 办理情况: the receipts of notice infoId, not replied (doing) and replied (done), at most
     * pageSize of each; without infoId, the persons of the department of unit receipt receivedId.
     */
    private fun situation(req: Req): Map<String, Any?> {
        val rows: List<Map<String, Any?>>
        val infoId = req["infoId"]
        if (infoId != null) {
            val notice = req.store.find("notices", "infoId", infoId)
            rows = req.store.list("noticeReceipts").filter { it.str("infoId") == infoId && it.str("kind") != "send" }.map { r ->
                val user = r.str("userId")?.let { req.store.find("users", "userId", it) }
                val organ = r.str("organId")?.let { req.store.find("organs", "organId", it) }
                    ?: AuthRoutes.organsOf(req, user!!).first()
                condition(r.str("kind")!!, r, user, organ, notice?.str("createUnitName"))
            }
        } else {
            val receipt = req.store.find("noticeReceipts", "receivedId", req["receivedId"])
            val organ = receipt?.str("organId")?.let { req.store.find("organs", "organId", it) }
            rows = req.store.list("users").filter { u -> u.getAsJsonArray("organIds").any { it.asString == organ?.str("organId") } }
                .filter { receipt!!.get("isReply").asInt == 0 || it.str("userId") == receipt.str("replyUserId") }
                .map { condition("person", receipt!!, it, organ!!, organ.str("unitName")) }
        }
        val size = req["pageSize"]?.toIntOrNull() ?: Int.MAX_VALUE
        val (done, doing) = rows.partition { it["isReply"] == 1 }
        return mapOf(
            "doing" to mapOf("num" to doing.size, "data" to doing.take(size)),
            "done" to mapOf("num" to done.size, "data" to done.take(size))
        )
    }

    private fun condition(type: String, r: JsonObject, user: JsonObject?, organ: JsonObject, createUnitName: String?) = mapOf(
        "type" to type, "receivedId" to r.get("receivedId").asInt, "isReply" to r.get("isReply").asInt,
        "userId" to user?.get("userId")?.asInt, "receiveUserId" to user?.get("userId")?.asInt, "userName" to user?.str("personName"),
        "organId" to organ.get("organId").asInt, "userDepartmentId" to organ.get("organId").asInt,
        "organName" to organ.str("organName"), "unitName" to organ.str("unitName"), "createUnitName" to createUnitName,
        "replyDesc" to r.str("replyDesc"), "replyTime" to r.str("replyDate")
    )

    /** A new notice from the form, with a receipt for each receiver the scope names. */
    private fun send(req: Req): Any {
        val title = req["noticeTitle"]
        if (title.isNullOrBlank()) return fail("请输入主题")
        val ids = req["receiveStr"].orEmpty().split(",").filter { it.isNotEmpty() }
        val myUnit = req.organ.str("unitId")
        val (persons, units) = when (req["receiveScopType"]) {
            "AllUnit" -> emptyList<String>() to req.store.list("organs").map { it.str("organId")!! }
            "AllPerson" -> req.store.list("users").map { it.str("userId")!! } to emptyList()
            "UnitPerson" -> req.store.list("users").filter { u ->
                u.getAsJsonArray("organIds").any { id -> req.store.find("organs", "organId", id.asInt)?.str("unitId") == myUnit }
            }.map { it.str("userId")!! } to emptyList()
            else -> ids.mapNotNull { user(req, it)?.str("userId") } to
                ids.filter { user(req, it) == null }.flatMap { organs(req, it) }.map { it.str("organId")!! }
        }
        if (persons.isEmpty() && units.isEmpty()) return fail("请选择办理人")
        val infoId = req.store.newId()
        req.store.list("notices").add(JsonObject().apply {
            addProperty("infoId", infoId)
            addProperty("title", title)
            addProperty("noticeType", req["noticeType"]?.toIntOrNull() ?: 1)
            addProperty("place", req["place"])
            addProperty("startDate", req["startDate"])
            addProperty("endDate", req["endDate"])
            addProperty("hasReplyLimit", req.int("hasReplyLimit"))
            // The app sends minutes; the lists read the limit with seconds.
            addProperty("replyTime", req["replyTime"]?.let { if (it.length == 16) "$it:00" else it })
            addProperty("remark", req["remark"])
            addProperty("receiveScopType", req["receiveScopType"])
            addProperty("attachment", req["attachment"])
            addProperty("createUserId", me(req)!!.toInt())
            addProperty("createPersonName", req.user.str("personName"))
            addProperty("createOrganId", req.organ.get("organId").asInt)
            addProperty("createOrganName", req.organ.str("organName"))
            addProperty("createUnitId", req.organ.get("unitId").asInt)
            addProperty("createUnitName", req["createUnitName"] ?: req.organ.str("unitName"))
            addProperty("createDate", now())
            addProperty("isInvalid", "0")
        })
        receive(req, infoId, "send", me(req)!!)
        persons.forEach { receive(req, infoId, "person", it) }
        units.forEach { receive(req, infoId, "unit", it) }
        return ok(desc = "发送成功")
    }
}
