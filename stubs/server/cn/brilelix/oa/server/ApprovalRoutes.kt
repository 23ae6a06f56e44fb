package cn.brilelix.oa.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Approvals (协同审批, module cyriDor): form types, the lists, the form page with the Andorid
 * object the app calls, the process steps, return and the log. Attachments are uploaded through
 * /mobile/uploadFile (MailRoutes) into the files collection.
 *
 * Data (approvals.json): approvalTypes (the ApprovalTypeItems of the one package), approvalProcesses
 * (processId and its activities in order, the last one the end; commentField is the opinion field
 * the form page asks for at that step; handlerId is the default handler of the step, offered in a
 * confirm dialog; a step with canAutoToOwner 1 goes on by itself to the next step for the form's
 * creator, one with previousActivityId to the next step for whoever handled that activity),
 * approvalForms (processFormId = recordId, procInstId, title, creator, fields ls_*, status
 * running|done) and approvalTasks (taskId, processFormId, activityId, assignee, status open|done,
 * arriveDate, endDate, comment). A running form stands at the activity of its open tasks.
 */
object ApprovalRoutes : Routes {

    private const val P = "/mobile/customForm/process"

    override fun install(server: OaServer) {
        server.route("$P/getMobilePackageList") { req ->
            ok(mapOf("title" to "通用类", "public" to req.store.list("approvalTypes")))
        }
        server.route("$P/getTaskPagination") { req ->
            val tasks = req.store.list("approvalTasks").filter { it.str("status") == "open" && it.num("assigneeId") == me(req) }
            ok(page(listed(req, tasks.map { row(req, form(req, it.num("processFormId"))!!, it) }), req))
        }
        server.route("/mobile/customForm/formHandleRecord/getFormHandleRecordPagination") { req ->
            val forms = req.store.list("approvalForms").filter { form ->
                if (req["isMine"] == "1") form.num("creatorId") == me(req)
                else form.num("creatorId") != me(req) &&
                    tasks(req, form).any { it.str("status") == "done" && it.num("assigneeId") == me(req) }
            }
            ok(page(listed(req, forms.map { row(req, it, null) }), req))
        }
        server.route("$P/getMobileProcessFrom") { req -> detail(req) }
        server.route("/mobile/customForm/form/*", public = true) { req -> formPage(req) }

        server.route("/customForm/process/getTaskIsComplete") { req ->
            val task = task(req) ?: return@route fail("任务不存在")
            ok(task.str("status") == "done")
        }
        server.route("/customForm/process/getNextStepType") { req ->
            val task = task(req) ?: return@route fail("任务不存在")
            ok(if (next(req, task.num("activityId"))?.get("end")?.asBoolean == true) 100 else 0)
        }
        server.route("$P/getDefaultHandler4NextActivity") { req ->
            val next = next(req, req.num("activityId"))
            val user = next?.let { req.store.find("users", "userId", it.str("handlerId")) } ?: return@route ok(emptyMap<String, Any>())
            ok(mapOf("receiver" to listOf(person(user, AuthRoutes.organsOf(req, user).first())), "nextActivity" to mapOf(
                "elementId" to next.num("activityId"), "name" to next.str("name"), "participation" to "inDepUser", "canPeriodicAgent" to 0)))
        }
        server.route("$P/getActivity") { req ->
            ok(docActivity(activity(req, req.num("activityId")) ?: return@route fail("环节不存在")))
        }
        server.route("$P/processAutoToOwner") { req -> autoRoute(req) { it.num("creatorId") } }
        server.route("$P/processAutoToActivityHandler") { req ->
            autoRoute(req) { form ->
                tasks(req, form).lastOrNull { it.str("status") == "done" && it.num("activityId") == req.num("previousActivityId") }?.num("assigneeId")
            }
        }
        server.route("$P/getNextActivities") { req ->
            val current = req.num("elementId")
            val next = next(req, current) ?: return@route fail("没有后续步骤")
            val end = process(req, current)!!.getAsJsonArray("activities").last().asJsonObject
            val steps = if (next == end || isStart(req, current)) listOf(next) else listOf(next, end)
            ok(steps.map { step(req, it) })
        }
        server.route("$P/processStart") { req ->
            val receivers = receivers(req)
            if (receivers.isEmpty()) return@route fail("请选择办理人")
            val form = JsonObject().apply {
                addProperty("processFormId", req.store.newId())
                addProperty("procInstId", req.store.newId())
                addProperty("formId", req.num("formId"))
                addProperty("processId", req.num("processId"))
                addProperty("title", req["taskTitle"])
                addProperty("creatorId", me(req))
                addProperty("createPersonName", req.user.str("personName"))
                addProperty("createDate", now())
                addProperty("status", "running")
                add("fields", JsonObject())
            }
            req.store.list("approvalForms").add(form)
            saveFields(req, form)
            close(open(req, form, req.num("activityId"), req.user), "提交申请")
            receivers.forEach { open(req, form, req.num("elementId"), it) }
            ok(null, "办理成功")
        }
        server.route("$P/processRun") { req ->
            val task = myTask(req) ?: return@route fail("该任务已办理")
            val form = form(req, task.num("processFormId"))!!
            val receivers = receivers(req)
            val toEnd = activity(req, req.num("elementId"))?.get("end")?.asBoolean == true
            if (!toEnd && receivers.isEmpty()) return@route fail("请选择办理人")
            saveFields(req, form)
            close(task, opinion(req, task))
            if (toEnd) finish(req, form) else receivers.forEach { open(req, form, req.num("elementId"), it) }
            ok(null, "办理成功")
        }
        server.route("$P/taskFinish") { req ->
            val task = myTask(req) ?: return@route fail("该任务已办理")
            val form = form(req, task.num("processFormId"))!!
            saveFields(req, form)
            close(task, opinion(req, task))
            if (tasks(req, form).none { it.str("status") == "open" }) finish(req, form)
            ok(null, "办理成功")
        }
        server.route("$P/processComplete") { req ->
            val task = myTask(req) ?: return@route fail("该任务已办理")
            val form = form(req, task.num("processFormId"))!!
            saveFields(req, form)
            close(task, opinion(req, task))
            finish(req, form)
            ok(null, "办结成功")
        }
        server.route("$P/getFallbackOptions") { req ->
            val task = task(req) ?: return@route fail("任务不存在")
            val acts = process(req, task.num("activityId"))!!.getAsJsonArray("activities").map { it.asJsonObject.num("activityId") }
            val earlier = tasks(req, form(req, task.num("processFormId"))!!)
                .filter { it.str("status") == "done" && acts.indexOf(it.num("activityId")) < acts.indexOf(task.num("activityId")) }
                .sortedByDescending { it.str("endDate") }.distinctBy { it.num("activityId") }
            ok(mapOf("fallbackSet" to "allHistoryStep", "fallbackOptions" to earlier.map {
                mapOf("handleUserName" to it.str("assigneeName"), "activityName" to activity(req, it.num("activityId"))?.str("name"),
                    "activityInstId" to it.num("taskId"))
            }))
        }
        server.route("$P/fallBack") { req ->
            val task = myTask(req) ?: return@route fail("该任务已办理")
            val target = req.store.find("approvalTasks", "taskId", req["actinstId"]) ?: return@route fail("请选择退回步骤")
            val form = form(req, task.num("processFormId"))!!
            close(task, "退回：" + req["backReason"].orEmpty())
            open(req, form, target.num("activityId"), req.store.find("users", "userId", target.num("assigneeId"))!!)
            ok(null, "退回成功")
        }
        server.route("/customForm/sendBack") { req ->
            val form = form(req, req.num("receiveDocumentId")) ?: return@route fail("表单不存在")
            tasks(req, form).filter { it.str("status") == "open" }.forEach { close(it, "退回：" + req["reason"].orEmpty()) }
            val first = req.store.list("approvalProcesses").first { it.num("processId") == form.num("processId") }
                .getAsJsonArray("activities").first().asJsonObject
            open(req, form, first.num("activityId"), req.store.find("users", "userId", form.num("creatorId"))!!)
            ok(null, "退回成功")
        }
        server.route("$P/getProcessHistLog") { req ->
            val form = form(req, req.num("recordId")) ?: return@route fail("表单不存在")
            ok(tasks(req, form).sortedBy { it.str("arriveDate") }.map {
                mapOf("taskEndDate" to it.str("endDate"), "descr" to it.str("comment"), "actinstId" to it.num("taskId"),
                    "assigneeName" to it.str("assigneeName"), "activityName" to activity(req, it.num("activityId"))?.str("name"),
                    "agentName" to null, "signDate" to it.str("arriveDate"))
            })
        }
    }

    private fun JsonObject.num(name: String): Int = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0

    private fun Req.num(name: String): Int = get(name)?.toIntOrNull() ?: 0

    private fun me(req: Req) = req.user.num("userId")

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun form(req: Req, id: Int) = req.store.find("approvalForms", "processFormId", id)

    private fun tasks(req: Req, form: JsonObject) =
        req.store.list("approvalTasks").filter { it.num("processFormId") == form.num("processFormId") }

    private fun task(req: Req) = req.store.find("approvalTasks", "taskId", req["taskId"])

    /** The task of the request, if it is still open and the session's user holds it. */
    private fun myTask(req: Req) = task(req)?.takeIf { it.str("status") == "open" && it.num("assigneeId") == me(req) }

    /** The process that has the activity [activityId]. */
    private fun process(req: Req, activityId: Int) = req.store.list("approvalProcesses").firstOrNull { p ->
        p.getAsJsonArray("activities").any { it.asJsonObject.num("activityId") == activityId }
    }

    private fun activity(req: Req, activityId: Int) = process(req, activityId)?.getAsJsonArray("activities")
        ?.map { it.asJsonObject }?.first { it.num("activityId") == activityId }

    private fun next(req: Req, activityId: Int): JsonObject? {
        val acts = process(req, activityId)?.getAsJsonArray("activities")?.map { it.asJsonObject } ?: return null
        return acts.getOrNull(acts.indexOfFirst { it.num("activityId") == activityId } + 1)
    }

    private fun isStart(req: Req, activityId: Int) =
        process(req, activityId)!!.getAsJsonArray("activities").first().asJsonObject.num("activityId") == activityId

    /** The step a form stands at: the activity name of its open task, or 办结. */
    private fun stepName(req: Req, form: JsonObject): String =
        tasks(req, form).firstOrNull { it.str("status") == "open" }?.let { activity(req, it.num("activityId"))?.str("name") } ?: "办结"

    /** An ApprovalListItem; [task] is the row's own open task in the to-do list. */
    private fun row(req: Req, form: JsonObject, task: JsonObject?): Map<String, Any?> = mapOf(
        "taskId" to (task?.num("taskId") ?: 0), "recordId" to form.num("processFormId"),
        "processFormId" to form.num("processFormId"), "processId" to form.num("processId"),
        "title" to form.str("title"), "name" to stepName(req, form), "curActivityName" to stepName(req, form),
        "arriveDate" to task?.str("arriveDate"), "processStarter" to form.str("createPersonName"),
        "createDate" to form.str("createDate"), "createPersonName" to form.str("createPersonName")
    )

    /** The rows whose title holds the keyword, newest first. */
    private fun listed(req: Req, rows: List<Map<String, Any?>>) = rows
        .filter { it["title"].toString().contains(req["title"].orEmpty()) }
        .sortedByDescending { (it["arriveDate"] ?: it["createDate"]).toString() }

    /**
     * An ApprovalDetail: a blank form of a type for a new approval (startFlow=1), or a stored form
     * at the step of the request's task, with the buttons its holder may use.
     */
    private fun detail(req: Req): Map<String, Any?> {
        if (req["startFlow"] == "1") {
            val type = req.store.list("approvalTypes").firstOrNull { it.num("processId") == req.num("processId") }
                ?: return fail("审批类型不存在")
            val first = req.store.list("approvalProcesses").first { it.num("processId") == type.num("processId") }
                .getAsJsonArray("activities").first().asJsonObject
            return ok(mapOf(
                "activityId" to first.num("activityId"), "activityName" to first.str("name"), "autoToOwner" to autoToOwner(first),
                "processForm" to mapOf("formId" to type.num("formId"), "processId" to type.num("processId"),
                    "title" to req.user.str("personName") + "的" + type.str("name"), "curActivityName" to first.str("name"),
                    "createPersonName" to req.user.str("personName"), "createDate" to now()),
                "activityFieldControl" to mapOf("commentFields" to ""), "buttons" to emptyList<Any>()
            ))
        }
        val form = form(req, req.num("processFormId")) ?: return fail("表单不存在")
        val task = if (req["viewForm"] == "1") null else myTask(req)?.takeIf { it.num("processFormId") == form.num("processFormId") }
        val at = (task ?: tasks(req, form).firstOrNull { it.str("status") == "open" })?.let { activity(req, it.num("activityId")) }
        val id = form.num("processFormId")
        val buttons = if (task == null) listOf("view_processHistLog" to "流程日志")
        else listOf("step_next" to "下一步", "finish" to "办理完毕", "complete" to "办结", "fall_back" to "退回", "view_processHistLog" to "流程日志")
        return ok(mapOf(
            "activityId" to at?.num("activityId"), "activityName" to (at?.str("name") ?: "办结"), "autoToOwner" to autoToOwner(at),
            "mobileFormUrl" to "/mobile/customForm/form/${form.num("formId")}.html?processFormId=$id&taskId=${task?.num("taskId") ?: 0}",
            "param:" to mapOf("processFormId" to id, "taskId" to (task?.num("taskId") ?: 0)),
            "processForm" to mapOf("processFormId" to id, "recordId" to id, "procInstId" to form.num("procInstId"),
                "formId" to form.num("formId"), "processId" to form.num("processId"), "title" to form.str("title"),
                "createPersonName" to form.str("createPersonName"), "createDate" to form.str("createDate"),
                "curActivityName" to stepName(req, form)),
            "activityFieldControl" to mapOf("commentFields" to (if (task == null) "" else at?.str("commentField").orEmpty())),
            "buttons" to buttons.map { mapOf("code" to it.first, "name" to it.second) }
        ))
    }

    private val labels = linkedMapOf(
        "ls_sqr" to "申请人", "ls_bm" to "部门", "ls_lx" to "类型", "ls_ksrq" to "开始日期", "ls_kssj" to "开始时间",
        "ls_jsrq" to "结束日期", "ls_jssj" to "结束时间", "ls_qjsz" to "时长（小时）", "ls_ysje" to "金额（元）",
        "ls_sy" to "事由", "ls_bmjlshyj" to "部门经理意见", "ls_fzshyj" to "分管领导意见"
    )

    /**
     * The form page the detail screen shows: the form's fields and, while the viewer's task is open,
     * the opinion of the step. Its global Andorid object answers valid() (true, or the error text)
     * and getData() (the opinion as {field: text}).
     */
    private fun formPage(req: Req): Raw {
        val form = form(req, req.num("processFormId"))
        val task = task(req)?.takeIf { it.str("status") == "open" && it.num("processFormId") == form?.num("processFormId") }
        val field = task?.let { activity(req, it.num("activityId"))?.str("commentField") }
        val fields = form?.getAsJsonObject("fields")
        val rows = labels.filter { fields?.has(it.key) == true }
            .map { "<tr><th>${it.value}</th><td>${esc(fields!!.str(it.key))}</td></tr>" }.joinToString("")
        val files = fields?.str("ls_scfj")?.let { JsonParser.parseString(it).asJsonArray }?.joinToString("") {
            val f = it.asJsonObject
            "<li><a href='/${esc(f.str("filePath"))}'>${esc(f.str("fileName"))}</a></li>"
        }.orEmpty()
        val opinion = if (field.isNullOrEmpty()) "" else "<p>${labels[field] ?: "意见"}</p><textarea id='opinion' name='$field'></textarea>"
        val html = "<html><head><meta charset='utf-8'><title>${esc(form?.str("title"))}</title></head><body>" +
            (if (form == null) "<p>表单不存在</p>" else "<h3>${esc(form.str("title"))}</h3><table>$rows</table><ul>$files</ul>$opinion") +
            "<script>var Andorid = {" +
            "valid: function () { var o = document.getElementById('opinion'); return !o || o.value ? true : '请填写审批意见'; }," +
            "getData: function () { var d = {}, o = document.getElementById('opinion'); if (o) d[o.name] = o.value; return d; }" +
            "};</script></body></html>"
        return Raw(html.toByteArray(), "text/html;charset=UTF-8")
    }

    private fun esc(s: String?) = s.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")

    /** An ApprovalNextActivityItem: the users of the session's unit may handle a step. */
    private fun step(req: Req, act: JsonObject): Map<String, Any?> {
        val end = act.get("end")?.asBoolean == true
        val unit = req.organ.num("unitId")
        val persons = if (end) emptyList() else req.store.list("users").flatMap { user ->
            AuthRoutes.organsOf(req, user).filter { it.num("unitId") == unit }.take(1).map { person(user, it) }
        }
        return mapOf(
            "elementId" to act.num("activityId"), "name" to act.str("name"), "isEndActivity" to end,
            "participation" to (if (end) "" else "inDepUser"), "defaultTransact" to "single", "isNeedSelect" to !end,
            "hasTransact" to false, "isLimit" to false, "canAgent" to false, "agentEnable" to false,
            "messageEnable" to false, "canPeriodicAgent" to false, "startUnitId" to unit, "handlePersons" to persons
        )
    }

    /** A handler: [user] working in [organ]. */
    private fun person(user: JsonObject, organ: JsonObject) = mapOf(
        "personName" to user.str("personName"), "userId" to user.num("userId"), "organId" to organ.num("organId"),
        "organName" to organ.str("organName"), "unitId" to organ.str("unitId"), "unitName" to organ.str("unitName"))

    /** 1 skips the automatic routing of the detail screen; 0 lets it ask getActivity how [act] goes on. */
    private fun autoToOwner(act: JsonObject?) = if (act != null && (act.num("canAutoToOwner") == 1 || act.num("previousActivityId") != 0)) 0 else 1

    /** A DocActivity: how the step goes on by itself. */
    private fun docActivity(act: JsonObject) = mapOf("elementId" to act.num("activityId"), "name" to act.str("name"),
        "canAutoToOwner" to act.num("canAutoToOwner"), "previousActivityId" to act.num("previousActivityId"))

    /** Closes the request's task and opens the next step of its form for the user whose id [to] gives. */
    private fun autoRoute(req: Req, to: (JsonObject) -> Int?): Map<String, Any?> {
        val task = myTask(req) ?: return fail("该任务已办理")
        val form = form(req, task.num("processFormId"))!!
        val user = req.store.find("users", "userId", to(form)) ?: return fail("办理人不存在")
        val next = next(req, task.num("activityId"))!!
        saveFields(req, form)
        close(task, opinion(req, task))
        open(req, form, next.num("activityId"), user)
        return ok(docActivity(next))
    }

    /** The users named in the receivers JSON ([SelectItem]: userId, else id). */
    private fun receivers(req: Req): List<JsonObject> =
        req["receivers"]?.takeIf { it.isNotEmpty() }?.let { JsonParser.parseString(it).asJsonArray.toList() }.orEmpty().mapNotNull {
            val item = it.asJsonObject
            req.store.find("users", "userId", item.str("userId") ?: item.str("id"))
        }

    /** Copies the form fields (ls_*) of the request into the form. */
    private fun saveFields(req: Req, form: JsonObject) =
        req.params.filterKeys { it.startsWith("ls_") }.forEach { (k, v) -> form.getAsJsonObject("fields").addProperty(k, v) }

    /** The opinion the form page gave for the task's step. */
    private fun opinion(req: Req, task: JsonObject): String =
        activity(req, task.num("activityId"))?.str("commentField")?.let { req[it] }.orEmpty()

    private fun open(req: Req, form: JsonObject, activityId: Int, user: JsonObject): JsonObject {
        val task = JsonObject().apply {
            addProperty("taskId", req.store.newId())
            addProperty("processFormId", form.num("processFormId"))
            addProperty("activityId", activityId)
            addProperty("assigneeId", user.num("userId"))
            addProperty("assigneeName", user.str("personName"))
            addProperty("status", "open")
            addProperty("arriveDate", now())
        }
        req.store.list("approvalTasks").add(task)
        return task
    }

    private fun close(task: JsonObject, comment: String) {
        task.addProperty("status", "done")
        task.addProperty("endDate", now())
        task.addProperty("comment", comment)
    }

    private fun finish(req: Req, form: JsonObject) {
        tasks(req, form).filter { it.str("status") == "open" }.forEach { close(it, "") }
        form.addProperty("status", "done")
    }
}
