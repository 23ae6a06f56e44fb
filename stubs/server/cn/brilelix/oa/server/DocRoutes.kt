/*
 * Serves the document module from the store: the sign-in lists, the to-do and done lists, the
 * detail form, and a small process engine over procinsts and tasks that is installed under both
 * prefixes. processStart makes an instance, closes a first task in the user's name and opens one
 * task per receiver. processRun, fallBack and the automatic routes close the user's open task and
 * open others, and processComplete closes every open task and marks the instance done. The detail
 * form picks its buttons and editable fields from signStatus, startFlow and whose task is open.
 * Tasks are ordered by arriveDate strings from now(), which adds one more second at each call.
 */
package cn.brilelix.oa.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Documents: menus, lists, detail, sign-in, register, process steps, return, log.
 *
 * Data (docs.json): docMenus (the 公文 tabs and their sub-lists); docs (docId, kind receive|send,
 * docTitle, organId, signStatus Unsigned|Signed|Registered|Returned of incoming ones, procInstId,
 * mainBodyUri, attachList); processes (packages of definitions: activities in order, each with
 * the elementIds that may follow it; one without next is the end; optional assigneeIds, the
 * handlers proposed for it, transactType, canAutoToOwner, previousActivityId); procinsts (procInstId,
 * processId, module, recordId, ownerId, status open|done); tasks (taskId, procInstId, module,
 * recordId, elementId, activityName, assigneeId (0: to be claimed by candidateIds), kind todo|read,
 * status open|done, arriveDate, endDate, comment, autoToOwner 1 when routed there automatically);
 * docWords (the words and types of document numbers with their templates). The process engine is [engine]: the same calls under both
 * prefixes the app uses.
 */
object DocRoutes : Routes {

    override fun install(server: OaServer) {
        server.route("/mobile/getDocMenu") { req -> ok(req.store.list("docMenus")) }
        server.route("/mobile/getSignReceDocPagination") { req ->
            // The register list asks for "Registered": the signed ones that still wait for it.
            val states = when (req["receiveStatus"]) {
                "Unsigned" -> listOf("Unsigned")
                "Signed" -> listOf("Signed", "Registered")
                else -> listOf("Signed")
            }
            ok(page(docs(req, "receive", req["title"])
                .filter { it.int("organId") == req.organ.int("organId") && it.str("signStatus") in states }
                .map { signItem(it) }, req))
        }
        server.route("/mobile/getUndoRecDocPagination") { req -> ok(page(todo(req, "receive"), req)) }
        server.route("/mobile/getUndoSendDocPagination") { req -> ok(page(todo(req, "send"), req)) }
        server.route("/mobile/getDoneRecDocPagination") { req -> ok(page(done(req, "receive"), req)) }
        server.route("/mobile/getDoneSendDocPagination") { req -> ok(page(done(req, "send"), req)) }
        server.route("/mobile/getReceiveFormDataV2") { req -> detail(req, req["receiveDocumentId"]) }
        server.route("/mobile/getSendFormDataV2") { req -> detail(req, req["sendDocId"]) }
        server.route("/mobile/signIn") { req ->
            val doc = req.store.find("docs", "docId", req["receiveDocumentId"])
            when {
                doc == null -> fail("公文不存在")
                doc.str("signStatus") != "Unsigned" -> fail("该公文已签收")
                else -> {
                    doc.addProperty("signStatus", "Signed")
                    doc.addProperty("signDate", now())
                    ok(null, "签收成功")
                }
            }
        }
        server.route("/mobile/sendBack") { req ->
            val doc = req.store.find("docs", "docId", req["receiveDocumentId"])
            when {
                doc == null -> fail("公文不存在")
                req["reason"].isNullOrBlank() -> fail("原因不能为空")
                else -> {
                    doc.addProperty("signStatus", "Returned")
                    doc.addProperty("backReason", req["reason"])
                    ok(null, "退回成功")
                }
            }
        }
        // The next number of a word (send) or a type (receive) in a year: one more than the
        // largest given.
        server.route("/mobile/getMaxDocNum") { req -> ok(nextNumber(req, "send", req["organGenerationWordId"], req["docYear"])) }
        server.route("/mobile/getMaxDocNo") { req -> ok(nextNumber(req, "receive", req["docTypeId"], req["recYear"])) }
        server.route("/mobile/document/process/getPackageList") { req ->
            ok(req.store.list("processes").filter { it.str("moduleCode") == req["moduleCode"] }
                .groupBy { it.int("packageId") }.map { (id, defs) ->
                    mapOf(
                        "packageId" to id, "packageName" to defs[0].str("packageName"), "moduleId" to 1, "showAll" to true,
                        "processList" to defs.map {
                            mapOf(
                                "processId" to it.int("processId"), "name" to it.str("name"), "title" to it.str("name"),
                                "formTitle" to it.str("formTitle"), "formFristHref" to it.str("formHref"),
                                "packageId" to id, "packageName" to it.str("packageName"),
                                "activityId" to activities(it)[0].str("elementId")
                            )
                        }
                    )
                })
        }
        engine(server, "/mobile/document/process/")
        engine(server, "/document/process/")
    }

    /**
     * The process engine under [prefix]: task state, next steps and handlers, run, start,
     * complete, finish, claim, read, fall back, and the history log.
     */
    private fun engine(server: OaServer, prefix: String) {
        server.route(prefix + "getTaskIsComplete") { req -> ok(task(req)?.str("status") == "done") }
        server.route(prefix + "getNextStepType") { req ->
            val next = task(req)?.let { next(req, it.int("elementId")) }.orEmpty()
            ok(if (next.isNotEmpty() && next.all { isEnd(it) }) 100 else 0)
        }
        server.route(prefix + "getActivity") { req ->
            val activity = activity(req, req.int("activityId")) ?: return@route fail("环节不存在")
            ok(docActivity(activity))
        }
        // The first following step that names its handlers is proposed with them; else the user picks.
        server.route(prefix + "getDefaultHandler4NextActivity") { req ->
            val next = next(req, req.int("activityId")).firstOrNull { it.has("assigneeIds") } ?: return@route ok(emptyMap<String, Any>())
            ok(mapOf("nextActivity" to docActivity(next) - "fallbackSet", "receiver" to next.getAsJsonArray("assigneeIds").map {
                req.store.find("users", "userId", it.asInt)!!.let { u -> mapOf("userId" to u.int("userId"), "personName" to u.str("personName")) }
            }))
        }
        server.route(prefix + "getNextActivities") { req ->
            ok(next(req, req.int("elementId")).map { nextActivity(req, it) })
        }
        server.route(prefix + "processStart") { req ->
            val process = req.store.find("processes", "processId", req["processId"]) ?: return@route fail("流程不存在")
            val doc = req.store.find("docs", "docId", req["recordId"] ?: req["receiveDocumentId"])
                ?: return@route fail("公文不存在")
            val receivers = receivers(req)
            if (receivers.isEmpty()) return@route fail("请选择办理人")
            val inst = JsonObject().apply {
                addProperty("procInstId", req.store.newId())
                addProperty("processId", process.int("processId"))
                addProperty("module", process.str("moduleCode"))
                addProperty("recordId", doc.int("docId"))
                addProperty("ownerId", me(req))
                addProperty("status", "open")
            }
            req.store.list("procinsts").add(inst)
            doc.addProperty("procInstId", inst.int("procInstId"))
            if (doc.str("kind") == "receive") doc.addProperty("signStatus", "Registered")
            val first = activities(process)[0]
            close(req, newTask(req, inst, first, me(req)), req["comment"] ?: "登记")
            saveFields(req, doc)
            receivers.forEach { newTask(req, inst, activity(req, req.int("elementId"))!!, it) }
            ok(null, "办理成功")
        }
        server.route(prefix + "processRun") { req ->
            val task = ownTask(req) ?: return@route fail("任务不存在或已办理")
            val target = activity(req, req.int("elementId")) ?: return@route fail("请选择下一步")
            val receivers = receivers(req)
            if (receivers.isEmpty()) return@route fail("请选择办理人")
            close(req, task, req["comment"])
            saveFields(req, req.store.find("docs", "docId", task.str("recordId"))!!)
            val inst = req.store.find("procinsts", "procInstId", task.str("procInstId"))!!
            receivers.forEach { newTask(req, inst, target, it) }
            ok(null, "办理成功")
        }
        server.route(prefix + "processComplete") { req ->
            val task = ownTask(req) ?: return@route fail("任务不存在或已办理")
            close(req, task, req["comment"])
            val inst = req.store.find("procinsts", "procInstId", task.str("procInstId"))!!
            tasksOf(req, inst).filter { it.str("status") == "open" }.forEach { close(req, it, null) }
            inst.addProperty("status", "done")
            ok(null, "流程办结成功")
        }
        server.route(prefix + "taskFinish") { req ->
            val task = ownTask(req) ?: return@route fail("任务不存在或已办理")
            close(req, task, req["comment"])
            ok(null, "任务办理完毕")
        }
        server.route(prefix + "claimTask") { req ->
            val task = task(req)
            when {
                task == null || task.str("status") != "open" -> fail("任务不存在或已办理")
                !isFor(req, task) -> fail("任务已被检出")
                else -> {
                    task.addProperty("assigneeId", me(req))
                    ok(null, "任务检出成功")
                }
            }
        }
        server.route(prefix + "updateReadTask") { req ->
            val task = ownTask(req) ?: return@route fail("任务不存在或已办理")
            close(req, task, req["readAdvice"]?.ifBlank { null } ?: "已阅")
            ok(null, "已阅成功")
        }
        server.route(prefix + "processAutoToOwner") { req ->
            val task = ownTask(req) ?: return@route fail("任务不存在或已办理")
            val inst = req.store.find("procinsts", "procInstId", task.str("procInstId"))!!
            close(req, task, req["comment"])
            val owner = tasksOf(req, inst).first()
            newTask(req, inst, activity(req, owner.int("elementId"))!!, inst.int("ownerId")).addProperty("autoToOwner", 1)
            ok(docActivity(activity(req, owner.int("elementId"))!!))
        }
        server.route(prefix + "processAutoToActivityHandler") { req ->
            val task = ownTask(req) ?: return@route fail("任务不存在或已办理")
            val inst = req.store.find("procinsts", "procInstId", task.str("procInstId"))!!
            val previous = tasksOf(req, inst).lastOrNull { it.int("elementId") == req.int("previousActivityId") }
                ?: return@route fail("环节不存在")
            close(req, task, req["comment"])
            newTask(req, inst, activity(req, previous.int("elementId"))!!, previous.int("assigneeId")).addProperty("autoToOwner", 1)
            ok(docActivity(activity(req, previous.int("elementId"))!!))
        }
        server.route(prefix + "getFallbackOptions") { req ->
            val task = task(req) ?: return@route fail("任务不存在")
            val inst = req.store.find("procinsts", "procInstId", task.str("procInstId"))!!
            val options = tasksOf(req, inst).filter { it.str("status") == "done" && it.int("elementId") != task.int("elementId") }
                .distinctBy { it.int("elementId") }
                .map {
                    mapOf("handleUserName" to userName(req, it.int("assigneeId")), "activityName" to it.str("activityName"),
                        "activityInstId" to it.int("taskId"))
                }
            ok(mapOf("fallbackSet" to "allHistoryStep", "fallbackOptions" to options))
        }
        server.route(prefix + "fallBack") { req ->
            val task = ownTask(req) ?: return@route fail("任务不存在或已办理")
            val back = req.store.find("tasks", "taskId", req["actinstId"]) ?: return@route fail("请选择退回的步骤")
            if (req["backReason"].isNullOrBlank()) return@route fail("原因不能为空")
            close(req, task, "退回：" + req["backReason"])
            val inst = req.store.find("procinsts", "procInstId", task.str("procInstId"))!!
            newTask(req, inst, activity(req, back.int("elementId"))!!, back.int("assigneeId"))
            ok(null, "退回成功")
        }
        server.route(prefix + "getProcessHistLog") { req ->
            val inst = req.store.find("procinsts", "procInstId", req["procInstId"])
                ?: req.store.list("procinsts").firstOrNull { it.str("recordId") == req["recordId"] }
                ?: return@route ok(emptyList<Any>())
            ok(tasksOf(req, inst).map {
                mapOf(
                    "actinstId" to it.int("taskId"), "activityName" to it.str("activityName"),
                    "assigneeName" to userName(req, it.int("assigneeId")), "descr" to it.str("comment"),
                    "taskEndDate" to it.str("endDate"), "signDate" to it.str("arriveDate"), "agentName" to null
                )
            })
        }
    }

    // ---- lists

    private fun docs(req: Req, kind: String, keyword: String?) = req.store.list("docs")
        .filter { it.str("kind") == kind && it.str("docTitle").orEmpty().contains(keyword.orEmpty()) }
        .sortedByDescending { it.str("sendDate") }

    private fun signItem(doc: JsonObject) = mapOf(
        "receiveDocumentId" to doc.int("docId"), "documentId" to doc.int("docId"), "docTitle" to doc.str("docTitle"),
        "sendUnitName" to doc.str("sendUnitName"), "docNo" to doc.str("docNo"), "docTypeName" to doc.str("docTypeName"),
        "arriveDate" to doc.str("sendDate")?.take(16), "sendDate" to millis(doc.str("sendDate")),
        "urgencyLevel" to doc.str("urgency").orEmpty(), "secretLevel" to "", "status" to doc.str("signStatus"),
        "curStep" to when (doc.str("signStatus")) {
            "Unsigned" -> "待签收"
            "Signed" -> "待登记"
            else -> "已登记"
        }
    )

    /** The user's open tasks on documents of [kind], newest first, as the 待办 rows. */
    private fun todo(req: Req, kind: String): List<Map<String, Any?>> {
        val docs = docs(req, kind, req["docTitle"]).associateBy { it.int("docId") }
        return req.store.list("tasks")
            .filter { it.str("status") == "open" && isFor(req, it) && docs.containsKey(it.int("recordId")) }
            .sortedByDescending { it.str("arriveDate") }
            .map {
                val doc = docs.getValue(it.int("recordId"))
                val previous = req.store.list("tasks").lastOrNull { t ->
                    t.int("procInstId") == it.int("procInstId") && t.str("status") == "done"
                }
                mapOf(
                    "recordId" to doc.int("docId"), "taskId" to it.int("taskId"), "title" to doc.str("docTitle"),
                    "sendUnitName" to doc.str("sendUnitName"), "docTypeName" to doc.str("docTypeName"),
                    "docKind" to doc.str("docTypeName"), "sendDocNum" to doc.str("docNo"),
                    "sendDate" to doc.str("sendDate"), "arriveDate" to it.str("arriveDate")?.take(16),
                    "duedate" to doc.str("duedate"), "name" to it.str("activityName"),
                    "prevName" to previous?.str("activityName"),
                    "preAssignee" to previous?.let { p -> userName(req, p.int("assigneeId")) },
                    "createPersonName" to doc.str("createPersonName")
                )
            }
    }

    /** Documents of [kind] in whose process the user closed a task, as the 已办 rows. */
    private fun done(req: Req, kind: String): List<Map<String, Any?>> {
        val docs = docs(req, kind, req["docTitle"]).associateBy { it.int("docId") }
        return req.store.list("tasks")
            .filter { it.str("status") == "done" && it.int("assigneeId") == me(req) && docs.containsKey(it.int("recordId")) }
            .groupBy { it.int("recordId") }.values.map { it.maxByOrNull { t -> t.str("endDate").orEmpty() }!! }
            .sortedByDescending { it.str("endDate") }
            .map {
                val doc = docs.getValue(it.int("recordId"))
                val inst = req.store.find("procinsts", "procInstId", it.str("procInstId"))
                val step = inst?.let { i -> tasksOf(req, i).lastOrNull { t -> t.str("status") == "open" }?.str("activityName") }
                    ?: "已办结"
                mapOf(
                    "receiveDocumentId" to doc.str("docId"), "sendDocId" to doc.int("docId"), "taskId" to it.str("taskId"),
                    "docTitle" to doc.str("docTitle"), "sendUnitName" to doc.str("sendUnitName").orEmpty(),
                    "sendDate" to doc.str("sendDate").orEmpty(), "lastFinishDate" to "", "isManulRegister" to 0,
                    "isDepart" to "", "procInstId" to it.int("procInstId"), "docNo" to doc.str("docNo").orEmpty(),
                    "docTypeName" to doc.str("docTypeName").orEmpty(), "docKind" to doc.str("docTypeName"),
                    "curStep" to step, "curActivityName" to step, "dealTime" to it.str("endDate")?.take(16),
                    "processId" to (inst?.int("processId") ?: 0), "curActinstId" to 0, "sendDocNum" to doc.str("docNo").orEmpty(),
                    "isHistory" to "0", "createPersonName" to doc.str("createPersonName"), "draftDate" to doc.str("sendDate"),
                    "createDate" to doc.str("sendDate")
                )
            }
    }

    // ---- detail

    private fun detail(req: Req, id: String?): Map<String, Any?> {
        val doc = req.store.find("docs", "docId", id) ?: return fail("公文不存在")
        val start = req["startFlow"] == "1"
        val process = if (start) req.store.find("processes", "processId", req["processId"]) ?: return fail("流程不存在") else null
        val task = req["taskId"]?.takeIf { it.isNotEmpty() && it != "0" }?.let { req.store.find("tasks", "taskId", it) }
        val inst = doc.str("procInstId")?.let { req.store.find("procinsts", "procInstId", it) }
        val mine = task != null && task.str("status") == "open" && task.int("assigneeId") == me(req)
        val readOnly = req["viewForm"] == "1"
        val activity = process?.let { activities(it)[0] } ?: task?.let { activity(req, it.int("elementId")) }
        val log = button("view_processHistLog", "日志")
        val buttons = when {
            readOnly && doc.str("signStatus") == "Signed" -> listOf(button("register", "登记"))
            readOnly -> if (inst != null) listOf(log) else emptyList()
            start -> listOf(button("step_next", "下一步"))
            doc.str("signStatus") == "Unsigned" -> listOf(button("sign_in", "签收"), button("receive_back", "收文退回"))
            doc.str("signStatus") == "Signed" -> listOf(button("register", "登记"))
            task != null && task.str("status") == "open" && task.int("assigneeId") == 0 -> listOf(button("claim", "检出"), log)
            mine && task!!.str("kind") == "read" -> listOf(button("has_read", "已阅"), log)
            mine -> listOfNotNull(
                button("step_next", "下一步"), button("fall_back", "退回"), log, button("finish", "办理完毕"),
                if (next(req, task!!.int("elementId")).any { isEnd(it) }) button("complete", "办结") else null
            )
            else -> if (inst != null) listOf(log) else emptyList()
        }
        val send = doc.str("kind") == "send"
        // The number is given at registration (incoming) or while the draft is handled (outgoing).
        val numbered = !readOnly && (start && !send || mine && send)
        val fields = listOf(
            if (numbered) numberField(req, doc, send) else readField(if (send) "发文字号" else "来文字号", doc.str("docNo")),
            if (numbered && send) mapOf("label" to "拟稿单位", "fieldRightType" to "singleWrite",
                "editElement" to element("sendUnitName", "text", doc.str("sendUnitName"), "text", false))
            else readField(if (send) "拟稿单位" else "来文单位", doc.str("sendUnitName")),
            readField("文种", doc.str("docTypeName")),
            readField("紧急程度", doc.str("urgency"))
        )
        val comments = inst?.let { tasksOf(req, it) }.orEmpty().filter { !it.str("comment").isNullOrEmpty() }.map {
            mapOf(
                "content" to it.str("comment"), "createPersonName" to userName(req, it.int("assigneeId")),
                "dealPersonName" to userName(req, it.int("assigneeId")), "createDate" to it.str("endDate"),
                "dealDate" to it.str("endDate"), "activityId" to it.int("elementId"), "sendDocId" to doc.int("docId")
            )
        }
        val commentField = mutableMapOf<String, Any?>(
            "label" to "办理", "fieldRightType" to "onlyRead", "readElement" to mapOf("dataType" to "list", "data" to comments)
        )
        // A read task takes its advice in the app's own dialog.
        if (mine && !readOnly && task!!.str("kind") != "read") {
            commentField["fieldRightType"] = "readSingleWrite"
            commentField["editElement"] = element("comment", "textarea", "", "text", false, 500)
        }
        return ok(mapOf(
            "docTitle" to readField("标题", doc.str("docTitle")),
            "unitName" to doc.str("sendUnitName"),
            "timeDesc" to (task?.str("arriveDate") ?: doc.str("sendDate"))?.take(16),
            "curStep" to (activity?.str("name") ?: signItem(doc)["curStep"]),
            "duedate" to doc.str("duedate"),
            "mainBodyUri" to doc.str("mainBodyUri"),
            "attachList" to doc.get("attachList"),
            "commonFields" to fields,
            "commentFields" to listOf(commentField),
            "buttonList" to buttons,
            "hiddenList" to listOfNotNull(
                hidden("recordId", doc.int("docId")), hidden("taskId", task?.int("taskId") ?: 0),
                // 1 on a task that came by automatic routing, so that it does not route again
                task?.let { hidden("autoToOwner", it.int("autoToOwner")) },
                hidden("activityId", activity?.int("elementId") ?: 0),
                hidden("procInstId", inst?.int("procInstId") ?: 0),
                hidden("moduleCode", if (send) "sendDoc" else "receiveDoc")
            ),
            "isMobileDo" to 1
        ))
    }

    private fun button(code: String, name: String) = mapOf("code" to code, "name" to name)

    private fun hidden(id: String, data: Any) = mapOf("id" to id, "name" to id, "data" to data)

    private fun readField(label: String, value: String?) = mapOf(
        "label" to label, "fieldRightType" to "onlyRead", "readElement" to mapOf("dataType" to "string", "data" to value.orEmpty())
    )

    private fun element(name: String, type: String, data: Any?, validType: String, isNull: Boolean, length: Int = 100) = mapOf(
        "data" to data,
        "attribute" to mapOf("name" to name, "id" to name, "type" to type,
            "validModel" to mapOf("validType" to validType, "isNull" to isNull, "length" to length))
    )

    /** The document number: word or type, year and sequence, edited together (DocBHEditActivity). */
    private fun numberField(req: Req, doc: JsonObject, send: Boolean): Map<String, Any?> {
        val year = LocalDateTime.now().year
        val words = req.store.list("docWords").filter { it.str("kind") == (if (send) "send" else "receive") }
        val options = listOf(mapOf("text" to (if (send) "请选择机关代字" else "请选择收文类型"), "value" to "", "isChecked" to false)) +
            words.map {
                mapOf("text" to it.str("name"), "value" to it.int("id"), "isChecked" to false,
                    "customizedAttr" to listOf(mapOf("attrName" to "template", "attrValue" to it.str("template"))))
            }
        return mapOf(
            "label" to if (send) "发文字号" else "收文编号",
            "fieldRightType" to "multiWrite",
            "editElement" to listOf(
                element(if (send) "organGenerationWordId" else "docTypeId", "select", options, "text", true),
                element(if (send) "docYear" else "recYear", "select",
                    listOf(year - 1, year).map { mapOf("text" to "$it", "value" to it, "isChecked" to (it == year)) }, "text", true),
                element(if (send) "docNumber" else "recNumber", "text", null, "number", true)
            ),
            "hiddenElements" to listOf(hidden("docTypeName", ""), hidden("generationWord", ""), hidden("sendDocNum", doc.str("docNo").orEmpty()))
        )
    }

    private fun nextNumber(req: Req, kind: String, word: String?, year: String?): Long {
        val used = req.store.list("docs").filter {
            it.str("kind") == kind && it.str("wordId") == word && it.str("year") == year
        }.map { it.int("number") }
        return (used.maxOrNull() ?: 0) + 1L
    }

    /** Keeps the number the user gave (DocBHEditActivity's hidden sendDocNum), its parts and the drafting unit. */
    private fun saveFields(req: Req, doc: JsonObject) {
        req["sendUnitName"]?.let { doc.addProperty("sendUnitName", it) }
        req["sendDocNum"]?.takeIf { it.isNotEmpty() }?.let { doc.addProperty("docNo", it) }
        (req["docTypeId"] ?: req["organGenerationWordId"])?.takeIf { it.isNotEmpty() }?.let { doc.addProperty("wordId", it) }
        (req["recYear"] ?: req["docYear"])?.let { doc.addProperty("year", it) }
        (req["recNumber"] ?: req["docNumber"])?.toIntOrNull()?.let { doc.addProperty("number", it) }
    }

    // ---- engine helpers

    private fun task(req: Req) = req.store.find("tasks", "taskId", req["taskId"])

    /** The open task of the request, if it is the user's. */
    private fun ownTask(req: Req) = task(req)?.takeIf { it.str("status") == "open" && it.int("assigneeId") == me(req) }

    private fun tasksOf(req: Req, inst: JsonObject) =
        req.store.list("tasks").filter { it.int("procInstId") == inst.int("procInstId") }.sortedBy { it.str("arriveDate") }

    private fun activities(process: JsonObject): List<JsonObject> = process.getAsJsonArray("activities").map { it.asJsonObject }

    private fun activity(req: Req, elementId: Int): JsonObject? = req.store.list("processes").asSequence()
        .flatMap { activities(it) }.firstOrNull { it.int("elementId") == elementId }

    private fun next(req: Req, elementId: Int): List<JsonObject> =
        activity(req, elementId)?.getAsJsonArray("next")?.mapNotNull { activity(req, it.asInt) }.orEmpty()

    private fun isEnd(activity: JsonObject) = activity.get("next") == null

    private fun docActivity(activity: JsonObject) = mapOf(
        "elementId" to activity.int("elementId"), "name" to activity.str("name"), "canAutoToOwner" to activity.int("canAutoToOwner"),
        "previousActivityId" to activity.int("previousActivityId"), "transactType" to (activity.str("transactType") ?: "single"),
        "participation" to activity.str("participation"),
        "fallbackSet" to "allHistoryStep", "hasTransact" to 0, "canAgent" to 0, "canPeriodicAgent" to 0
    )

    /** A NextActivityItem: the persons of the user's organ handle it ("candidate"), or are picked. */
    private fun nextActivity(req: Req, activity: JsonObject): Map<String, Any?> {
        val organId = req.organ.int("organId")
        val persons = req.store.list("users").filter { u -> u.getAsJsonArray("organIds").any { it.asInt == organId } }.map {
            mapOf("personName" to it.str("personName"), "userId" to it.int("userId"), "organId" to organId,
                "organName" to req.organ.str("organName"), "unitId" to req.organ.str("unitId"),
                "unitName" to req.organ.str("unitName"), "mobile" to it.str("mobile"), "dn" to it.str("dn"),
                "platformCode" to it.str("platformCode"), "externalPerson" to false)
        }
        return mapOf(
            "elementId" to activity.int("elementId"), "name" to activity.str("name"),
            "participation" to (activity.str("participation") ?: "candidate"),
            "isNeedSelect" to (activity.get("isNeedSelect")?.asBoolean ?: false), "isEndActivity" to isEnd(activity),
            "hasTransact" to false, "isLimit" to false, "canAgent" to false, "canPeriodicAgent" to 0,
            "defaultTransact" to (activity.str("transactType") ?: "single"), "transactScope" to "single", "startUnitId" to req.organ.int("unitId"),
            "handlePersons" to if (isEnd(activity)) null else persons,
            "handleOrgans" to emptyList<Any>(), "handleRoles" to emptyList<Any>()
        )
    }

    /** The users chosen as handlers: receivers ([SelectItem] or [ReceiverItem]) and the persons of recOrgans. */
    private fun receivers(req: Req): List<Int> {
        fun list(name: String) = req[name]?.takeIf { it.startsWith("[") }
            ?.let { JsonParser.parseString(it).asJsonArray }?.map { it.asJsonObject } ?: emptyList()
        val persons = list("receivers").mapNotNull { (it.str("userId") ?: it.str("id"))?.toIntOrNull() }
        val organs = list("recOrgans").mapNotNull { it.str("organId")?.toIntOrNull() }.flatMap { organ ->
            req.store.list("users").filter { u -> u.getAsJsonArray("organIds").any { it.asInt == organ } }.map { it.int("userId") }
        }
        return (persons + organs).distinct()
    }

    private fun newTask(req: Req, inst: JsonObject, activity: JsonObject, assignee: Int) = JsonObject().apply {
        addProperty("taskId", req.store.newId())
        addProperty("procInstId", inst.int("procInstId"))
        addProperty("module", inst.str("module"))
        addProperty("recordId", inst.int("recordId"))
        addProperty("elementId", activity.int("elementId"))
        addProperty("activityName", activity.str("name"))
        addProperty("assigneeId", assignee)
        addProperty("kind", activity.str("kind") ?: "todo")
        addProperty("status", "open")
        addProperty("arriveDate", now())
        req.store.list("tasks").add(this)
    }

    private fun close(req: Req, task: JsonObject, comment: String?) {
        task.addProperty("status", "done")
        task.addProperty("endDate", now())
        if (!comment.isNullOrEmpty()) task.addProperty("comment", comment)
        if (task.int("assigneeId") == 0) task.addProperty("assigneeId", me(req))
    }

    private fun me(req: Req) = req.user.int("userId")

    /** The task is the user's, or is to be claimed and the user is one of its candidates. */
    private fun isFor(req: Req, task: JsonObject) = task.int("assigneeId") == me(req) ||
        task.int("assigneeId") == 0 && task.getAsJsonArray("candidateIds")?.any { it.asInt == me(req) } == true

    private fun userName(req: Req, userId: Int) = req.store.find("users", "userId", userId)?.str("personName")

    private var clock = 0

    /** Now, a second later at each call, so that the order of events is the order of their dates. */
    private fun now(): String = LocalDateTime.now().plusSeconds((clock++).toLong())
        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    private fun millis(date: String?) = date?.let {
        LocalDateTime.parse(it.take(19), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    } ?: 0L

    private fun JsonObject.int(name: String): Int = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0
}
