/*
 * Serves the app's meeting calls from the in-memory Store lists meetings, meetingReceives,
 * meetingAudits, meetingSigns and meetingLogs. At install it draws a QR PNG for every stored
 * meeting, adds it as base64 to the files list and sets the meeting's qrCodePath. Read routes
 * filter, sort and page these lists. Write routes change the stored JsonObjects in place, then go
 * through answered or decide, which stamp the time and append a meetingLogs row via log. decide
 * changes an audit only while its auditStatus is AUDITING, and forwarding adds person receives
 * whose originalId is the receive they came from.
 */
package cn.brilelix.oa.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Meetings: menus, lists, detail, sign-in, answers, approvals, condition, log.
 *
 * meetings: the meeting (MeetingDetail's fields plus createUserId, createPersonName, isTimeOut and
 * status DRAFT|AUDITING|PASS|BACK|RELEASE|INVALID); its room (meetingRooms), topics (meetingIssues,
 * with their fileList and resolution) and sign-ins (meetingSigns). meetingReceives: who received
 * it, a person (receiveType 0, receiveUserId) or a unit (receiveType 1, receiveOrganId); originalId
 * is the meeting for the first receivers and the receive it was forwarded from for the others.
 * meetingAudits: leaders' 批示 of a unit's 呈批 (type APPROVE) and the audit of a meeting before it
 * is published (type AUDIT). meetingLogs: one row per action. The QR code of a meeting is a PNG of
 * its meetingId under the download host (files/qr/<meetingId>.png).
 */
object MeetingRoutes : Routes {

    private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    override fun install(server: OaServer) {
        server.store.list("meetings").forEach { qrFile(server.store, it) }

        server.route("/mobile/meeting/getMeetMenu") { req -> ok(req.store.list("meetingMenus")) }
        server.route("/mobile/meetingReceive/getPage") { req ->
            val user = req["type"] == "USER"
            val field = if (user) "isIn" else "isReply"
            val filter = req[field]
            val rows = req.store.list("meetingReceives").filter {
                (if (user) it.str("receiveType") == "0" && it.str("receiveUserId") == myId(req)
                else it.str("receiveType") == "1" && it.str("receiveOrganId") == req.organ.str("organId")) &&
                    (filter == null || filter == "2" || (it.str(field) ?: "0") == filter) &&
                    meeting(req, it.str("meetingId"))?.str("isRelease") == "1"
            }
            page(rows.map { item(req, meeting(req, it.str("meetingId"))!!, it) }.sortedByDescending { it["startTime"].toString() }, req)
        }
        server.route("/mobile/meetingPublish/getNewPage") { req ->
            val rows = req.store.list("meetings").filter { it.str("isPublic") == "1" && it.str("isRelease") == "1" }
            page(rows.map { item(req, it, null) }.sortedByDescending { it["startTime"].toString() }, req)
        }
        server.route("/mobile/meeting/getMyMeetingList") { req ->
            val released = req["isRelease"] == "1"
            val rows = req.store.list("meetings").filter {
                it.str("createUserId") == myId(req) && (it.str("isRelease") == "1") == released &&
                    (released || req["status"] !in listOf("DRAFT", "AUDITING", "PASS", "BACK") || it.str("status") == req["status"]) &&
                    (!released || req["progressType"] == null || progress(it) == req["progressType"])
            }
            page(rows.map { item(req, it, null) }.sortedByDescending { it["startTime"].toString() }, req)
        }
        server.route("/mobile/meetAudit/getNewPage") { req ->
            val status = req["auditStatus"]
            val rows = req.store.list("meetingAudits").filter {
                it.str("auditUserId") == myId(req) &&
                    (status == null || it.str("auditStatus") == status || status == "ALREAD" && it.str("auditStatus")!!.startsWith("ALREAD"))
            }.sortedByDescending { it.str("createDate") }.map { audit ->
                val meeting = meeting(req, audit.str("meetingId"))!!
                audit.copy().apply {
                    listOf("meetingName", "typeId", "typeName", "unitName", "qrCodePath").forEach { add(it, meeting.get(it)) }
                }
            }
            page(rows, req)
        }

        server.route("/mobile/meeting/getLoad") { req -> meeting(req, req["meetingId"])?.let { ok(it) } ?: fail("会议不存在") }
        server.route("/mobile/meeting/getMeetingRoom") { req ->
            val meeting = meeting(req, req["meetingId"]) ?: return@route fail("会议不存在")
            req.store.find("meetingRooms", "id", meeting.str("roomId"))?.let { ok(it) } ?: fail("未预定会议室")
        }
        server.route("/mobile/meetingIssue/getMeetingIssueList") { req ->
            ok(page(req.store.list("meetingIssues").filter { it.str("meetingId") == req["meetingId"] }, req))
        }
        server.route("/mobile/meetingIssue/getMeetIssue") { req ->
            req.store.find("meetingIssues", "issueId", req["issueId"])?.let { ok(it) } ?: fail("议题不存在")
        }
        server.route("/mobile/meetingSign/getPage") { req ->
            val signs = req.store.list("meetingSigns").filter { it.str("meetingId") == req["meetingId"] }
            val rows = req.store.list("meetingReceives").filter {
                it.str("meetingId") == req["meetingId"] && it.str("receiveType") == "0"
            }.filter { receive ->
                val sign = signs.firstOrNull { it.str("userId") == receive.str("receiveUserId") }
                when (req["status"]) {
                    "1" -> sign != null
                    "2" -> sign == null && receive.str("isLeave") == "1"
                    else -> sign == null && receive.str("isLeave") != "1"
                }
            }.map { receive ->
                val sign = signs.firstOrNull { it.str("userId") == receive.str("receiveUserId") }
                mapOf(
                    "meetingId" to receive.get("meetingId").asInt, "userId" to receive.get("receiveUserId").asInt,
                    "name" to receive.str("receiveUserName"), "unit" to receive.str("receiveOrganName"),
                    "isSign" to if (sign != null) 1 else 0, "signDate" to sign?.str("signDate"),
                    "updateDate" to (sign?.str("signDate") ?: receive.str("updateDate")),
                    "isLeave" to receive.str("isLeave"), "leaveContent" to receive.str("leaveContent")
                )
            }
            ok(rows)
        }
        server.route("/mobile/meetingSign/qrCodeMeetingSign") { req ->
            val meeting = meeting(req, req["meetingId"]) ?: return@route fail("无效的会议二维码")
            req.store.list("meetingReceives").firstOrNull {
                it.str("meetingId") == meeting.str("meetingId") && it.str("receiveType") == "0" && it.str("receiveUserId") == myId(req)
            } ?: return@route fail("您不在本次会议的参会人员中")
            val signs = req.store.list("meetingSigns")
            if (signs.any { it.str("meetingId") == meeting.str("meetingId") && it.str("userId") == myId(req) }) {
                return@route fail("您已签到")
            }
            signs.add(JsonObject().apply {
                addProperty("meetingId", meeting.get("meetingId").asInt)
                addProperty("userId", req.user.get("userId").asInt)
                addProperty("signDate", now())
            })
            log(req, meeting, "签到", "${req.user.str("personName")}扫码签到")
            ok(null, "签到成功")
        }
        server.route("/mobile/meetingLog/getList") { req ->
            page(req.store.list("meetingLogs").filter { it.str("meetingId") == req["meetingId"] }.sortedByDescending { it.str("createDate") }, req)
        }

        server.route("/mobile/meetingReceive/getUserList") { req ->
            ok(req.store.list("meetingReceives").filter { it.str("originalId") == req["originalId"] && it.str("receiveType") == "0" })
        }
        server.route("/mobile/meetingReceive/getMeetHandleList") { req ->
            ok(req.store.list("meetingReceives").filter {
                it.str("originalId") == req["originalId"] && (req["isReply"] == null || it.str("isReply") == req["isReply"])
            }.map { receive ->
                receive.copy().apply {
                    // A unit's row gives as its meetingId the receive its persons hang under: the drill-down asks with that.
                    if (receive.str("receiveType") == "1") addProperty("meetingId", receive.get("receiveId").asInt)
                    val users = req.store.list("meetingReceives").filter { it.str("originalId") == receive.str("receiveId") }
                    add("receptUserList", OaServer.gson.toJsonTree(users.map {
                        mapOf("userName" to it.str("receiveUserName"), "organName" to it.str("receiveOrganName"), "mobile" to it.str("mobile"))
                    }))
                }
            })
        }
        server.route("/mobile/meetingReceive/leave") { req -> receive(req)?.let { ok(it) } ?: fail("会议不存在") }
        server.route("/mobile/meetingReceive/saveLeave") { req ->
            val receive = receive(req) ?: return@route fail("会议不存在")
            if (req["content"].isNullOrBlank()) return@route fail("请输入请假事由")
            receive.addProperty("isLeave", 1)
            receive.addProperty("isGo", 1)
            receive.addProperty("isIn", 0)
            receive.addProperty("leaveContent", req["content"])
            answered(req, receive, "请假", "请假：${req["content"]}")
        }
        server.route("/mobile/meetingReceive/saveReview") { req ->
            val receive = receive(req) ?: return@route fail("会议不存在")
            val notGo = req["isGo"] == "1"
            if (notGo && req["content"].isNullOrBlank()) return@route fail("请输入不参加理由")
            receive.addProperty("isReply", 1)
            receive.addProperty("isReplyMeet", 1)
            receive.addProperty("isGo", if (notGo) 1 else 0)
            receive.addProperty("isIn", if (notGo) 0 else 1)
            receive.addProperty("noGoContent", if (notGo) req["content"] else null)
            answered(req, receive, "反馈", if (notGo) "不参加：${req["content"]}" else "参加")
        }
        server.route("/mobile/meetingReceive/saveBack") { req ->
            val receive = receive(req) ?: return@route fail("会议不存在")
            receive.addProperty("isReply", 1)
            receive.addProperty("isReplyMeet", 1)
            receive.addProperty("isGo", 0)
            val ids = req["ids"].orEmpty().split(",").filter { it.isNotEmpty() }
            req.store.list("meetingReceives").filter { it.str("originalId") == receive.str("receiveId") }
                .forEach { it.addProperty("isIn", if (it.str("receiveId") in ids) 1 else 0) }
            answered(req, receive, "反馈", "单位反馈参会人员${ids.size}人")
        }
        server.route("/mobile/meetingReceive/saveToAduit") { req ->
            val receive = receive(req) ?: return@route fail("会议不存在")
            val users = people(req["auditUser"])
            if (users.isEmpty()) return@route fail("请选择呈批人")
            if (req["auditContent"].isNullOrBlank()) return@route fail("请输入呈批事由")
            users.forEach { user ->
                req.store.list("meetingAudits").add(JsonObject().apply {
                    addProperty("auditId", req.store.newId())
                    addProperty("meetingId", receive.get("meetingId").asInt)
                    addProperty("receiveId", receive.get("receiveId").asInt)
                    addProperty("type", "APPROVE")
                    addProperty("auditStatus", "AUDITING")
                    addProperty("auditUserId", user.first.toInt())
                    addProperty("auditPersonName", user.second)
                    addProperty("reason", req["auditContent"])
                    addProperty("createPersonName", req.user.str("personName"))
                    addProperty("createDate", now())
                })
            }
            receive.addProperty("isApprove", 1)
            answered(req, receive, "呈批", "呈批${users.joinToString("、") { it.second.orEmpty() }}：${req["auditContent"]}")
        }
        server.route("/mobile/meetingReceive/saveUserForWard") { req -> forward(req) }
        server.route("/mobile/meetingReceive/saveUnitForWard") { req -> forward(req) }

        server.route("/mobile/meetAudit/getMeetingAudit") { req -> audit(req)?.let { ok(it) } ?: fail("审批不存在") }
        server.route("/mobile/meetAudit/saveNewApprove") { req ->
            val audit = audit(req) ?: return@route fail("审批不存在")
            if (req["auditOpinion"].isNullOrBlank()) return@route fail("请输入批示意见")
            decide(req, audit, "ALREAD_PASS", "批示", "批示：${req["auditOpinion"]}")
        }
        server.route("/mobile/meetAudit/saveAduit") { req ->
            val audit = audit(req) ?: return@route fail("审批不存在")
            val pass = req["auditStatus"] != "ALREAD_FAIL"
            if (!pass && req["auditOpinion"].isNullOrBlank()) return@route fail("请输入审核意见")
            if (audit.str("type") == "AUDIT") {
                meeting(req, audit.str("meetingId"))?.addProperty("status", if (pass) "PASS" else "BACK")
            }
            decide(req, audit, if (pass) "ALREAD_PASS" else "ALREAD_FAIL", "审核", if (pass) "审核通过" else "退回：${req["auditOpinion"]}")
        }
    }

    private fun myId(req: Req) = req.user.str("userId")

    private fun now() = LocalDateTime.now().format(time)

    private fun meeting(req: Req, id: String?) = req.store.find("meetings", "meetingId", id)

    private fun receive(req: Req) = req.store.find("meetingReceives", "receiveId", req["receiveId"])

    private fun audit(req: Req) = req.store.find("meetingAudits", "auditId", req["auditId"])

    /** A MeetingItem: the meeting, as [receive] received it when given. */
    private fun item(req: Req, meeting: JsonObject, receive: JsonObject?): Map<String, Any?> = mapOf(
        "meetingId" to meeting.get("meetingId").asInt, "receiveId" to receive?.get("receiveId")?.asInt,
        "qrCodePath" to meeting.str("qrCodePath"), "meetingName" to meeting.str("meetingName"),
        "startTime" to meeting.str("startTime"), "typeName" to meeting.str("typeName"),
        "userName" to meeting.str("createPersonName"), "unitName" to meeting.str("unitName"),
        "docId" to meeting.str("docId"), "isPublic" to meeting.get("isPublic")?.asInt,
        "meetingStatus" to meeting.str("status"), "isTimeOut" to meeting.get("isTimeOut")?.asInt,
        "isReply" to receive?.get("isReply")?.asInt, "status" to receive?.str("status"),
        "isApprove" to receive?.get("isApprove")?.asInt, "type" to receive?.get("type")?.asInt
    )

    /** The (id, name) of each person or unit in a JSON list of SelectItems. */
    private fun people(json: String?): List<Pair<String, String?>> =
        if (json.isNullOrBlank()) emptyList() else JsonParser.parseString(json).asJsonArray.map { it.asJsonObject }.mapNotNull {
            val id = (it.str("userId") ?: it.str("organId") ?: it.str("id"))?.takeIf { id -> id.isNotEmpty() } ?: return@mapNotNull null
            id to (it.str("personName") ?: it.str("name"))
        }

    /** "0" before the meeting's start, "1" until its end, "2" after. */
    private fun progress(meeting: JsonObject): String {
        val now = LocalDateTime.now().format(time).take(16)
        return if (now < meeting.str("startTime")!!) "0" else if (now < meeting.str("endTime")!!) "1" else "2"
    }

    /** New person receives of the meeting for the chosen persons, forwarded from the receive (a person's or a unit's). */
    private fun forward(req: Req): Any {
        val receive = receive(req) ?: return fail("会议不存在")
        val chosen = people(req["forwardUser"])
        if (chosen.isEmpty()) return fail("请选择接收人")
        chosen.forEach { (id, name) ->
            val user = req.store.find("users", "userId", id)
            val organ = user?.getAsJsonArray("organIds")?.firstOrNull()?.let { req.store.find("organs", "organId", it.asInt) }
            req.store.list("meetingReceives").add(JsonObject().apply {
                addProperty("receiveId", req.store.newId())
                addProperty("meetingId", receive.get("meetingId").asInt)
                addProperty("originalId", receive.get("receiveId").asInt)
                addProperty("receiveType", 0)
                addProperty("type", 1)
                addProperty("receiveUserId", id.toInt())
                addProperty("receiveUserName", user?.str("personName") ?: name)
                addProperty("mobile", user?.str("mobile"))
                addProperty("receiveOrganId", organ?.get("organId")?.asInt)
                addProperty("receiveOrganName", organ?.str("organName"))
                addProperty("receiveUnitId", organ?.get("unitId")?.asInt)
                addProperty("receiveUnitName", organ?.str("unitName"))
                addProperty("isReply", 0)
                addProperty("isReplyMeet", 0)
                addProperty("isApprove", 0)
                addProperty("updateDate", now())
            })
        }
        receive.addProperty("isForward", 1)
        return answered(req, receive, "转发", "转发给${chosen.joinToString("、") { it.second.orEmpty() }}")
    }

    private fun answered(req: Req, receive: JsonObject, operation: String, description: String): Map<String, Any?> {
        receive.addProperty("updateDate", now())
        log(req, meeting(req, receive.str("meetingId"))!!, operation, description)
        return ok(null, "$operation 成功")
    }

    private fun decide(req: Req, audit: JsonObject, status: String, operation: String, description: String): Map<String, Any?> {
        if (audit.str("auditStatus") != "AUDITING") return fail("已处理")
        audit.addProperty("auditStatus", status)
        audit.addProperty("auditOpinion", req["auditOpinion"])
        audit.addProperty("auditTime", now())
        log(req, meeting(req, audit.str("meetingId"))!!, operation, description)
        return ok(null, "$operation 成功")
    }

    private fun log(req: Req, meeting: JsonObject, operation: String, description: String) {
        req.store.list("meetingLogs").add(JsonObject().apply {
            addProperty("id", req.store.newId())
            addProperty("meetingId", meeting.get("meetingId").asInt)
            addProperty("operation", operation)
            addProperty("description", description)
            addProperty("createPersonName", req.user.str("personName"))
            addProperty("createDate", now())
            addProperty("updateDate", now())
        })
    }

    /** The PNG of the meeting's QR code (its meetingId), stored as a file under qrCodePath. */
    private fun qrFile(store: Store, meeting: JsonObject) {
        val id = meeting.str("meetingId")!!
        val matrix = QRCodeWriter().encode(id, BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        meeting.addProperty("qrCodePath", "files/qr/$id.png")
        store.list("files").add(JsonObject().apply {
            addProperty("fileName", "$id.png")
            addProperty("path", "files/qr/$id.png")
            addProperty("base64", Base64.getEncoder().encodeToString(png))
        })
    }
}
