/*
 * Declares the office server's HTTP endpoints for Retrofit, which builds a runtime proxy from the
 * annotations. Calling a method only creates a Call, and nothing is sent until the caller executes
 * or enqueues it. Almost every request is a form-encoded POST whose fields come from a String map.
 * Almost every response is decoded by the Retrofit instance's converter into DataWrapper around a
 * model, a plain list, a ListWrapper, a PageWrapper or one of the PageResult types. The document
 * workflow and the custom-form workflow expose parallel endpoint sets, and their comments mark the
 * order of calls: the next-step type comes first, then the next activities, then the default
 * handler. Several calls take a caller-supplied @Url, and a few share one path, such as
 * getMessageList and getHomeBusinesses.
 */
package cn.brilelix.goa.network.async

import approval.model.ApprovalForm
import approval.model.ApprovalRecord
import approval.model.ApprovalSummary
import app.elbeno.model.DZXXItem
import app.welvolia.model.ZWJBItem
import app.network2.PageResult
import app.network2.PageResultExt

import cn.brilelix.goa.contact.model.Contact
import cn.brilelix.goa.contact.model.ContactGroup
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.goa.contact.model.ContactMenu
import cn.brilelix.goa.contact.model.ContactOrgan
import cn.brilelix.goa.contact.model.MyShareGroup
import cn.brilelix.goa.contact.model.MyShareRecord
import cn.brilelix.goa.contact.model.OtherShareGroup
import cn.brilelix.goa.home.cyridor.model.ApprovalDetail
import cn.brilelix.goa.home.cyridor.model.ApprovalListItem
import cn.brilelix.goa.home.cyridor.model.ApprovalType
import cn.brilelix.goa.home.doc.model.ApprovalNextActivityItem
import cn.brilelix.goa.home.doc.model.DefaultHandler
import cn.brilelix.goa.home.doc.model.DocActivity
import cn.brilelix.goa.home.doc.model.DocDetail
import cn.brilelix.goa.home.doc.model.DocDoneReceItem
import cn.brilelix.goa.home.doc.model.DocDoneSendItem
import cn.brilelix.goa.home.doc.model.DocMenu
import cn.brilelix.goa.home.doc.model.DocSignDetail
import cn.brilelix.goa.home.doc.model.DocSignItem
import cn.brilelix.goa.home.doc.model.DocUnReceItem
import cn.brilelix.goa.home.doc.model.DocUnSendItem
import cn.brilelix.goa.home.doc.model.FallBackOption
import cn.brilelix.goa.home.doc.model.LogItem
import cn.brilelix.goa.home.doc.model.NextActivityItem
import cn.brilelix.goa.home.doc.model.PackageItem
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.home.email.model.EmailItem
import cn.brilelix.goa.home.email.model.ReadConditionItem
import cn.brilelix.goa.home.email.model.ReadConditionList
import cn.brilelix.goa.home.main.model.HomeGridItem
import cn.brilelix.goa.home.main.model.PublishedNew
import cn.brilelix.goa.home.meeting.model.FeedUser
import cn.brilelix.goa.home.meeting.model.IssueItem
import cn.brilelix.goa.home.meeting.model.LeaveInfo
import cn.brilelix.goa.home.meeting.model.MeetingApprovalItem
import cn.brilelix.goa.home.meeting.model.MeetingApproveInfo
import cn.brilelix.goa.home.meeting.model.MeetingCondition
import cn.brilelix.goa.home.meeting.model.MeetingDetail
import cn.brilelix.goa.home.meeting.model.MeetingFile
import cn.brilelix.goa.home.meeting.model.MeetingItem
import cn.brilelix.goa.home.meeting.model.MeetingLog
import cn.brilelix.goa.home.meeting.model.MeetingMenu
import cn.brilelix.goa.home.meeting.model.MeetingRoom
import cn.brilelix.goa.home.meeting.model.SignCondition
import cn.brilelix.goa.home.message.model.MessageItem
import cn.brilelix.goa.home.notice.model.ConditionList
import cn.brilelix.goa.home.notice.model.NoticeDetail
import cn.brilelix.goa.home.notice.model.NoticeItem
import cn.brilelix.goa.home.notice.model.NoticeMenu
import cn.brilelix.goa.home.record.model.RecordDetail
import cn.brilelix.goa.home.record.model.WorkLog
import cn.brilelix.goa.home.record.model.WorkLogCat
import cn.brilelix.goa.pick.preson.model.NodeItem
import cn.brilelix.goa.user.home.model.UserLoginInfo
import cn.brilelix.goa.user.partment.model.PartmentItem

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

@JvmSuppressWildcards
interface DevService {

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("/mobile/checkLogin")
    fun login(@FieldMap params: Map<String, String>): Call<DataWrapper<UserLoginInfo>>
    /**
     * 用户切换单位
     */
    @FormUrlEncoded
    @POST("/mobile/switchOrgan")
    fun switchOrgan(@FieldMap params: Map<String, String>): Call<DataWrapper<UserLoginInfo>>
    /**
     * 工作记录 - 查看工作记录目录
     */
    @GET("/mobile?action=get_worklog")
    fun getRecordCatList(@Query("typeId") typeId: Int?): Call<DataWrapper<ListWrapper<List<WorkLogCat>>>>
    /**
     * 工作记录 - 查看全单位工作记录
     */
    @GET("/mobile?action=get_worklog_audit")
    fun getAuditRecordList(
            @Query("pageIndex") pageIndex: Int? = 0,
            @Query("pageSize") pageSize: Int? = 15,
            @Query("wlcId") wlcId: Int?,
            @Query("typeId") typeId: Int?
    ): Call<DataWrapper<DataListWrapper<List<WorkLog>>>>
    /**
     * 查询个人工作记录
     */
    @GET("/mobile?action=get_worklog_person")
    fun getPersonRecordList(
            @Query("pageIndex") pageIndex: Int? = 0,
            @Query("pageSize") pageSize: Int? = 15,
            @Query("wlcId") wlcId: Int?,
            @Query("typeId") typeId: Int?
    ): Call<DataWrapper<DataListWrapper<List<WorkLog>>>>


    /**
     * 工作记录 - 查看工作记录内容
     */
    @GET("/mobile?action=get_worklog_show")
    fun getRecordDetail(@Query("wlId") wlId: Int, @Query("typeId") typeId: Int): Call<DataWrapper<RecordDetail>>

    /**
     * 工作记录 - 发表评论
     */
    @FormUrlEncoded
    @POST("/mobile/?action=save_approve")
    fun postComment(@Field("wlId") wlId: Int, @Field("desc") desc: String): Call<DataWrapper<RecordDetail>>

    /**
     * 上传附件
     */
    @Multipart
    @POST("/mobile/uploadFile")
    fun uploadAttachment(@PartMap params: Map<String,RequestBody>): Call<DataWrapper<List<AttachsItem>>>

    /**
     * 查询工作记录标题
     */
    @FormUrlEncoded
    @POST("/mobile?action=get_title")
    fun getWorkLogTitle(@Field("wlcId") wlcId: Int): Call<DataWrapper<Any>>

    /**
     * 提交工作记录
     */
    @FormUrlEncoded
    @POST("/mobile?action=save_worklog")
    fun commitRecord(@Field("wlcId") wlcId: Int,
                     @Field("title") title: String,
                     @Field("desc") desc: String): Call<DataWrapper<Any>>

    //获取公文中心目录
    @POST("/mobile/getDocMenu")
    fun getDocCenterMenus(): Call<DataWrapper<List<DocMenu>>>

    /**
     * 获取所有任务列表
     */
    @FormUrlEncoded
    @POST("/mobile/document/process/getPackageList")
    fun getPackageList(@FieldMap params: Map<String, String>): Call<DataWrapper<List<PackageItem>>>
    //获取分类后的待签收列表
    @FormUrlEncoded
    @POST("/mobile/getSignReceDocPagination")
    fun getSignReceDocPagination2(@FieldMap params: Map<String, String>): Call<DataWrapper<DocDetail>>
    //获取待签收公文详情
    @FormUrlEncoded
    @POST("/mobile/getUnRegisterDocDetail")
    fun getUnRegisterDocDetail(@FieldMap params: Map<String, String>):Call<DataWrapper<DocSignDetail>>
    /**
     * Every map entry is sent as one form field of the POST body. Retrofit rejects a null key or
     * value with an exception before sending, and the non-null String types prevent that from
     * Kotlin. The paged EmailItem result has the same shape as getMailOutboxList and
     * getMailInboxListOld, so one model covers all three list endpoints.
     */
    @FormUrlEncoded
    @POST("/mobile/getMailInboxList")
    fun getMailInboxList(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<EmailItem>>>>
    //获取分类后的待签收列表
    @FormUrlEncoded
    @POST
    fun getSignReceDocPagination(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<DocSignItem>>>>
    //获取分类后的待办列表
    @FormUrlEncoded
    @POST
    fun getUnReceDocList(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<DocUnReceItem>>>>
    //获取待办列表
    @FormUrlEncoded
    @POST("/mobile/getUndoRecDocPagination")
    fun getUnReceDoc(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<DocUnReceItem>>>>
    //获取待发文列表
    @FormUrlEncoded
    @POST
    fun getUnSendDocList(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<DocUnSendItem>>>>
    //获取待发文列表
    @FormUrlEncoded
    @POST("/mobile/getUndoSendDocPagination")
    fun getUnSendList(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<DocUnSendItem>>>>
    //获取分类后的已办收文列表
    @FormUrlEncoded
    @POST
    fun getDoneReceDocList(@Url url: String,@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<DocDoneReceItem>>>>
    //获取分类后的已办发文列表
    @FormUrlEncoded
    @POST
    fun getDoneSendDocList(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<DocDoneSendItem>>>>
    //获取分类后的已办签发列表
    @FormUrlEncoded
    @POST
    fun getDoneSignDocList(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<DocSignItem>>>>
    //公共流程相关开始=====================================================================================================
    //流程跳转（第一步调用）
    @FormUrlEncoded
    @POST("/document/process/getNextStepType")
    fun getNextStepType(@FieldMap params: Map<String, String>): Call<DataWrapper<Int>>
    //流程跳转（第二步调用）
    @FormUrlEncoded
    @POST("/mobile/document/process/getNextActivities")
    fun getNextActivities(@FieldMap params: Map<String, String>): Call<DataWrapper<List<NextActivityItem>>>
    //流程跳转（第三步调用）
    @FormUrlEncoded
    @POST("/mobile/document/process/getDefaultHandler4NextActivity")
    fun getDefaultHandler4NextActivity(@FieldMap params: Map<String, String>): Call<DataWrapper<DefaultHandler>>
    //流程回退（第一步调用）
    @FormUrlEncoded
    @POST("/mobile/document/process/getFallbackOptions")
    fun getFallbackOptions(@FieldMap params: Map<String, String>): Call<DataWrapper<FallBackOption>>
    //流程回退（第二步调用）
    @FormUrlEncoded
    @POST("/mobile/document/process/fallBack")
    fun fallBack(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //流程转办
    @FormUrlEncoded
    @POST("/mobile/document/process/taskFinish")
    fun taskFinish(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //流程取回
    @FormUrlEncoded
    @POST("/mobile/document/process/claimTask")
    fun claimTask(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //流程提交
    @FormUrlEncoded
    @POST("/mobile/document/process/processRun")
    fun processRun(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //流程任务节点跳转
    @FormUrlEncoded
    @POST("/mobile/document/process/processAutoToActivityHandler")
    fun processAutoToActivityHandler(@FieldMap params: Map<String, String>): Call<DataWrapper<DocActivity>>
    //流程任务节点跳转
    @FormUrlEncoded
    @POST("/mobile/document/process/processAutoToOwner")
    fun processAutoToOwner(@FieldMap params: Map<String, String>): Call<DataWrapper<DocActivity>>
    //阅读任务
    @FormUrlEncoded
    @POST("/mobile/document/process/updateReadTask")
    fun updateReadTask(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //流程结束
    @FormUrlEncoded
    @POST("/mobile/document/process/processComplete")
    fun processComplete(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //流程开始
    @FormUrlEncoded
    @POST("/mobile/document/process/processStart")
    fun processStart(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    /**
     * taskFinish, claimTask and processRun decode their replies to Any, but signing a task decodes
     * the reply as a DocActivity. That is the same model returned by getActivity and the two
     * processAuto calls, so the caller gets an activity back from this single request.
     */
    @FormUrlEncoded
    @POST("/mobile/document/process/taskSign")
    fun taskSign(@FieldMap params: Map<String, String>): Call<DataWrapper<DocActivity>>
    /**
     * Unlike most of its neighbours, this path has no /mobile prefix, so it resolves to a
     * different path on the same host. The data is typed Any, so the converter yields whatever
     * generic structure the body holds and the caller must inspect it at runtime.
     * getApprovalTaskIsComplete is the custom-form counterpart.
     */
    @FormUrlEncoded
    @POST("/document/process/getTaskIsComplete")
    fun getTaskIsComplete(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    /**
     * Fetches a document process activity as a DocActivity. getApprovalActivity is the custom-form
     * twin, with the same parameter style and result type.
     */
    @FormUrlEncoded
    @POST("/mobile/document/process/getActivity")
    fun getActivity(@FieldMap params: Map<String, String>): Call<DataWrapper<DocActivity>>
    /**
     * Returns the history log as a bare list of LogItem with no paging wrapper, so the whole
     * history arrives in one response. getApprovalLog returns the same model for custom-form
     * processes.
     */
    @FormUrlEncoded
    @POST("/mobile/document/process/getProcessHistLog")
    fun getProcessHistLog(@FieldMap params: Map<String, String>): Call<DataWrapper<List<LogItem>>>
    //流程退回发起人
    @FormUrlEncoded
    @POST("/mobile/sendBack")
    fun sendBack(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //公共流程相关结束=====================================================================================================
    //协同审批相关开始=====================================================================================================
    //由我发起列表
    @FormUrlEncoded
    @POST("/mobile/shList/getPageListByParent")
    fun getPageListByParent(@FieldMap params: Map<String, String>): Call<DataWrapper<PageResultExt<List<ApprovalSummary>>>>
    //由我处理列表
    @FormUrlEncoded
    @POST("/mobile/shList/getMobilePageList")
    fun getSupervisionList(@FieldMap params: Map<String, String>): Call<DataWrapper<PageResult<List<ApprovalRecord>>>>
    //根据主键获取详情
    @FormUrlEncoded
    @POST("/mobile/shList/getById")
    fun getById(@FieldMap params: Map<String, String>): Call<DataWrapper<ApprovalForm>>


    //审批列表
    @FormUrlEncoded
    @POST("/mobile/customForm/process/getTaskPagination")
    fun getTaskPagination(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<ApprovalListItem>>>>

    /**
     * Returns the same paged ApprovalListItem shape as getTaskPagination, so both lists decode
     * through one model. Paging and filtering depend entirely on the keys the caller places in the
     * field map.
     */
    @FormUrlEncoded
    @POST("/mobile/customForm/formHandleRecord/getFormHandleRecordPagination")
    fun getFormHandleRecordPagination(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<ApprovalListItem>>>>
    //获取表单类型列表（第一步调用）
    @FormUrlEncoded
    @POST("/mobile/customForm/process/getMobilePackageList")
    fun getMobilePackageList(@FieldMap params: Map<String, String>): Call<DataWrapper<ApprovalType>>
    //获取表单详情（第二步调用）
    @FormUrlEncoded
    @POST("/mobile/customForm/process/getMobileProcessFrom")
    fun getMobileProcessFrom(@FieldMap params: Map<String, String>): Call<DataWrapper<ApprovalDetail>>
    @POST
    fun getMobileProcessFromByLinkUrl(@Url url:String): Call<DataWrapper<ApprovalDetail>>

    //表单流程开始
    @FormUrlEncoded
    @POST("/mobile/customForm/process/processStart")
    fun approvalProcessStart(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //表单流程运行
    @FormUrlEncoded
    @POST("/mobile/customForm/process/processRun")
    fun approvalProcessRun(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //表单任务完结
    @FormUrlEncoded
    @POST("/mobile/customForm/process/taskFinish")
    fun approvalFinish(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //表单流程完结
    @FormUrlEncoded
    @POST("/mobile/customForm/process/processComplete")
    fun approvalComplete(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //表单流程任务节点跳转
    @FormUrlEncoded
    @POST("/mobile/customForm/process/processAutoToActivityHandler")
    fun processApprovalAutoToActivityHandler(@FieldMap params: Map<String, String>): Call<DataWrapper<DocActivity>>
    //表单流程任务节点跳转
    @FormUrlEncoded
    @POST("/mobile/customForm/process/processAutoToOwner")
    fun processApprovalAutoToOwner(@FieldMap params: Map<String, String>): Call<DataWrapper<DocActivity>>
    //1.流程跳转（第一步调用)
    @FormUrlEncoded
    @POST("/customForm/process/getTaskIsComplete")
    fun getApprovalTaskIsComplete(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //流程跳转（第一步调用）
    @FormUrlEncoded
    @POST("/customForm/process/getNextStepType")
    fun getApprovalNextStepType(@FieldMap params: Map<String, String>): Call<DataWrapper<Int>>
    //流程跳转（第二步调用）
    @FormUrlEncoded
    @POST("/mobile/customForm/process/getNextActivities")
    fun getApprovalNextActivities(@FieldMap params: Map<String, String>): Call<DataWrapper<List<ApprovalNextActivityItem>>>
    //流程跳转（第三步调用）
    @FormUrlEncoded
    @POST("/mobile/customForm/process/getDefaultHandler4NextActivity")
    fun getApprovalDefaultHandler4NextActivity(@FieldMap params: Map<String, String>): Call<DataWrapper<DefaultHandler>>
    //流程回退（第一步调用）
    @FormUrlEncoded
    @POST("/mobile/customForm/process/getFallbackOptions")
    fun getApprovalFallbackOptions(@FieldMap params: Map<String, String>): Call<DataWrapper<FallBackOption>>
    //流程回退（第二步调用）
    @FormUrlEncoded
    @POST("/mobile/customForm/process/fallBack")
    fun approvalFallBack(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //表单流程退回
    @FormUrlEncoded
    @POST("/customForm/sendBack")
    fun approvalSendBack(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    /**
     * Custom-form counterpart of getActivity. It returns the same DocActivity model but is reached
     * under /mobile/customForm instead of /mobile/document.
     */
    @FormUrlEncoded
    @POST("/mobile/customForm/process/getActivity")
    fun getApprovalActivity(@FieldMap params: Map<String, String>): Call<DataWrapper<DocActivity>>
    /**
     * Custom-form counterpart of getProcessHistLog. It returns the whole log as an unpaged list of
     * LogItem, so the two process kinds share one log model.
     */
    @FormUrlEncoded
    @POST("/mobile/customForm/process/getProcessHistLog")
    fun getApprovalLog(@FieldMap params: Map<String, String>): Call<DataWrapper<List<LogItem>>>
    //协同审批相关结束=====================================================================================================
    //收文相关开始=====================================================================================================
    //查看收文
    @FormUrlEncoded
    @POST("/mobile/getReceiveFormDataV2")
    fun getReceDocDetail(@FieldMap params: Map<String, String>): Call<DataWrapper<DocDetail>>
    /**
     * Follows the same pattern as getMobileProcessFromByLinkUrl: an empty-body POST whose
     * parameters travel inside the given url. The reply decodes into the DocDetail model that
     * getReceDocDetail also returns.
     */
    @POST
    fun getReceDocDetailByLinkUrl(@Url url:String): Call<DataWrapper<DocDetail>>
    /**
     * The number is decoded into a Long inside DataWrapper. getSWMaxNum has the identical
     * signature and differs only in its endpoint path, so calling the wrong one of the two changes
     * which endpoint answers without any compile error.
     */
    @FormUrlEncoded
    @POST("/mobile/getMaxDocNum")
    fun getMaxNum(@FieldMap params: Map<String, String>): Call<DataWrapper<Long>>
    //收文相关结束=====================================================================================================
    //发文相关开始=====================================================================================================
    @FormUrlEncoded
    @POST("/mobile/getMaxDocNo")
    fun getSWMaxNum(@FieldMap params: Map<String, String>): Call<DataWrapper<Long>>
    //查看发文
    @FormUrlEncoded
    @POST("/mobile/getSendFormDataV2")
    fun getSendDocDetail(@FieldMap params: Map<String, String>): Call<DataWrapper<DocDetail>>
    //发文撤回
    @FormUrlEncoded
    @POST("/mobile/revokeSendFile")
    fun revokeSendFile(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //过程文档相关开始=====================================================================================================
    @FormUrlEncoded
    @POST("/mobile/file/getDocText")
    fun getDocText(@FieldMap params: Map<String, Any>): Call<DataWrapper<Any>>
    //过程文档相关结束=====================================================================================================
    //约稿相关开始=====================================================================================================
    @FormUrlEncoded
    @POST("/mobile/presentation/getPresentationList")
    fun getZWJB(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<ZWJBItem>>>>
    //约稿相关结束=====================================================================================================
    //期刊相关开始=====================================================================================================
        @FormUrlEncoded
        @POST("/mobile/periodical/getMagazineList")
        fun getDZXX(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<DZXXItem>>>>
    //期刊相关结束=====================================================================================================
    //阅读情况相关开始=====================================================================================================
    @FormUrlEncoded
    @POST("/mobile/getReadConditionList")
    fun getReadConditionList(@FieldMap params: Map<String, String>): Call<DataWrapper<List<ReadConditionList>>>
    /**
     * Paged variant of the read-condition query. getReadConditionList returns a plain list of
     * ReadConditionList groups in one response, while this returns ReadConditionItem entries
     * inside a PageWrapper. Paging is therefore driven by keys the caller puts in the field map.
     */
    @FormUrlEncoded
    @POST("/mobile/getMoreReadConditionList")
    fun getMoreReadConditionList(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<ReadConditionItem>>>>
    //阅读情况相关结束=====================================================================================================
    //通知公告相关开始=====================================================================================================
    //通知公告目录
    @FormUrlEncoded
    @POST("/mobile/notice/getMenu")
    fun getNoticeMenus(@FieldMap params: Map<String, String>): Call<DataWrapper<List<NoticeMenu>>>
    //通知公告列表
    @FormUrlEncoded
    @POST
    fun getNoticeList(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<NoticeItem>>>>
    //通知公告详情
    @FormUrlEncoded
    @POST("/mobile/notice/noticeInfo")
    fun getNoticeDetail(@FieldMap params: Map<String, String>): Call<DataWrapper<NoticeDetail>>
    /**
     * Makes an empty-body POST to a caller-supplied url and decodes into the same NoticeDetail as
     * getNoticeDetail. A notice reached from a link and one fetched by field map therefore share
     * one model.
     */
    @POST
    fun getNoticeDetailByLinkUrl(@Url url:String): Call<DataWrapper<NoticeDetail>>
    //通知公告是否作废
    @FormUrlEncoded
    @POST("/noticeInfo/makeInvalid")
    fun makeInvalid(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //通知公告红点发送处理
    @FormUrlEncoded
    @POST("/mobile/readMessageV2")
    fun readMessageV2(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //通知公告转发
    @FormUrlEncoded
    @POST("/mobile/notice/personalForward")
    fun saveForward(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //通知公告接收单位列表
    @FormUrlEncoded
    @POST("/mobile/getGroupListByType")
    fun getUnitList(@FieldMap params: Map<String, String>): Call<DataWrapper<ListWrapper<List<ContactGroup>>>>
    //通知公告回复处理人
    @FormUrlEncoded
    @POST("/mobile/notice/otherReply")
    fun saveReply(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //会议通知公告回复
    @FormUrlEncoded
    @POST("/mobile/notice/meetingReply")
    fun saveHytzReply(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //处置情况查看
    @FormUrlEncoded
    @POST("/mobile/notice/dealSituation")
    fun dealSituation(@FieldMap params: Map<String, String>): Call<DataWrapper<ConditionList>>
    //创建通知公告
    @FormUrlEncoded
    @POST("/mobile/notice/saveSend")
    fun saveSend(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //通知公告相关结束=====================================================================================================
    //普通邮件相关开始=====================================================================================================
    @FormUrlEncoded
    @POST("/mobile/getMailOutboxList")
    fun getMailOutboxList(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<EmailItem>>>>
    /**
     * Inbox and outbox details come from separate endpoints but both decode into EmailItem, the
     * same model the mail list calls return.
     */
    @FormUrlEncoded
    @POST("/mobile/getInEmailDetail")
    fun getInEmailDetail(@FieldMap params: Map<String, String>): Call<DataWrapper<EmailItem>>
    /**
     * Outbox counterpart of getInEmailDetail. The two signatures are identical, so only the choice
     * of method decides which endpoint is queried.
     */
    @FormUrlEncoded
    @POST("/mobile/getOutEmailDetail")
    fun getOutEmailDetail(@FieldMap params: Map<String, String>): Call<DataWrapper<EmailItem>>
    /**
     * Deletion decodes its data as Any, so the caller gets no model back, only the DataWrapper
     * with an untyped data value. deleteOutEmail is the outbox twin.
     */
    @FormUrlEncoded
    @POST("/mobile/deleteInEmail")
    fun deleteInEmail(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    /**
     * Calls the receive-file pagination endpoint but decodes into the same paged EmailItem shape
     * as getMailInboxList, so either result can feed code that expects that type without
     * conversion.
     */
    @FormUrlEncoded
    @POST("/mobile/getReceiveFilePagination")
    fun getMailInboxListOld(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<EmailItem>>>>
    /**
     * Outbox twin of deleteInEmail with an identical signature; the only difference is the
     * endpoint path.
     */
    @FormUrlEncoded
    @POST("/mobile/deleteOutEmail")
    fun deleteOutEmail(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //普通邮件意见反馈
    @FormUrlEncoded
    @POST("/mobile/feedbackMail")
    fun feedbackMail(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //普通邮件发送
    @FormUrlEncoded
    @POST("/mobile/sendEmail")
    fun sendEmail(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    //普通邮件相关结束=====================================================================================================
    //用户相关开始=====================================================================================================
    //注销登陆
    @POST("/mobile/logout")
    fun loginOut(): Call<DataWrapper<Any>>
    /**
     * Lives under /treeNode rather than /mobile and returns a bare list of NodeItem. searchPerson
     * returns the same NodeItem model inside a PageWrapper, so tree nodes and search results share
     * one item type.
     */
    @FormUrlEncoded
    @POST("/treeNode/getNodes")
    fun getNodes(@FieldMap params: Map<String, String>): Call<DataWrapper<List<NodeItem>>>
    /**
     * A form POST whose reply data is decoded as Any, so the caller receives only the wrapper and
     * an untyped data value.
     */
    @FormUrlEncoded
    @POST("/mobile/signIn")
    fun signIn(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //更新用户移动电话
    @FormUrlEncoded
    @POST("/mobile/updateUserMobile")
    fun updateMobile(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //更新用户办公电话
    @FormUrlEncoded
    @POST("/mobile/updateUserOfficePhone")
    fun updateUserOfficePhone(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //更新用户办公地址
    @FormUrlEncoded
    @POST("/mobile/updateUserOfficeAddress")
    fun updateUserOfficeAddress(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //更新用户密码
    @FormUrlEncoded
    @POST("/mobile/updateUserPass")
    fun updateUserPass(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //首页相关开始=====================================================================================================
    @FormUrlEncoded
    @POST("/mobile/getApps")
    fun getApps(@FieldMap params: Map<String, String>): Call<DataWrapper<List<HomeGridItem>>>
    /**
     * This is the only method whose declared return type is nullable, so Kotlin callers must
     * handle null before executing or enqueueing it. It is a GET with no parameters, so every
     * request is identical, and the result comes back as an Int inside DataWrapper.
     */
    @GET("/mobile/isHaveUnRead")
    fun isHaveUnRead(): Call<DataWrapper<Int>>?
    //首页相关结束=====================================================================================================

    /**
     * 通讯录相关
     */
    //返回所有用户
    @POST("/mobile/getAllPersons4CurrentUser")
    fun getAllPersons4CurrentUser(): Call<DataWrapper<List<PartmentItem>>>

    //返回所有用户
    @FormUrlEncoded
    @POST("/mobile/getAddressBookOrganPersonList")
    fun getContact(@FieldMap params: Map<String, String>): Call<DataWrapper<List<Contact>>>

    //根据用户ID获取用户名片详情信息
    @FormUrlEncoded
    @POST("/mobile/getGgtxInfo")
    fun getContactInfo(@FieldMap params: Map<String, String>): Call<DataWrapper<ContactItem>>

    //获取通讯录单位列表
    @FormUrlEncoded
    @POST
    fun contactCenter(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<List<ContactOrgan>>>

    //获取私有组
    @FormUrlEncoded
    @POST
    fun contactGroup(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<ListWrapper<List<ContactGroup>>>>
    //添加或删除联系人
    @FormUrlEncoded
    @POST
    fun addorDeleteContact(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    //获取私有组成员
    @FormUrlEncoded
    @POST
    fun getContactList(@Url url:String,@FieldMap params: Map<String, String>): Call<DataWrapper<List<ContactItem>>>

    /**
     * A GET cannot carry form fields, so any query must be built into the url argument. The result
     * is a ListWrapper of OtherShareGroup, whereas getShareGroup decodes a bare list.
     */
    @GET
    fun getOtherShareGroup(@Url url: String): Call<DataWrapper<ListWrapper<List<OtherShareGroup>>>>

    /**
     * Uses the same GET-by-url style as getOtherShareGroup, but the data is a plain list of
     * MyShareGroup with no ListWrapper around it.
     */
    @GET
    fun getShareGroup(@Url url: String): Call<DataWrapper<List<MyShareGroup>>>

    //获取通讯录菜单
    @FormUrlEncoded
    @POST("/mobile/getAddressBookMenu")
    fun contactMenuList(@FieldMap params: Map<String, String>): Call<DataWrapper<List<ContactMenu>>>

    //获取分享组列表
    @FormUrlEncoded
    @POST("/addressbook/getSelShareList")
    fun getShareGroupList(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<MyShareRecord>>>>

    //使用频率列表
    @FormUrlEncoded
    @POST("/mobile/getListPage4List")
    fun contactUsedList(@FieldMap params: Map<String, String>): Call<DataWrapper<List<ContactItem>>>

    @GET
    fun getNewVersion(@Url url:String):Call<ListWrapper<List<MyShareGroup>>>

    //搜索
    @FormUrlEncoded
    @POST("/mobile/getListPage3Ggtxb")
    fun searchContact(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<ContactItem>>>>

    /**
     * Like getNodes, this hits a /treeNode path outside /mobile. It returns NodeItem entries
     * inside a PageWrapper, so search results are paged by whatever keys the caller puts in the
     * field map.
     */
    @FormUrlEncoded
    @POST("/treeNode/getTreeNodeVOList")
    fun searchPerson(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<NodeItem>>>>


    /**
     * 消息模块相关
     * */
    //获取列表
    @FormUrlEncoded
    @POST("/mobile/getHomeBusinesses")
    fun getMessageList(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<MessageItem>>>>
    //获取首页业务列表
    @FormUrlEncoded
    @POST("/mobile/getHomeBusinesses")
    fun getHomeBusinesses(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<MessageItem>>>>
    //获取数量提示
    @FormUrlEncoded
    @POST("/mobile/getHomeBusinessesNum")
    fun getHomeBusinessesNum(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>
    /**
     * 消息模块相关
     */

    /**============================   会议管理  ================================*/
    /**
     * 获取会议待签列表
     */
    @FormUrlEncoded
    @POST("/mobile/meeting/getMyMeetingList")
    fun getMyMeetingList(@FieldMap params: Map<String, String>): Call<PageWrapper<List<MeetingItem>>>

    /**
     * 待签批注会议日志
     */
    @FormUrlEncoded
    @POST("/mobile/meetingLog/getList")
    fun getMeetingLog(@FieldMap params: Map<String, String>): Call<PageWrapper<List<MeetingLog>>>

    /**
     * 获取已参加会议列表
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/getPage")
    fun getPage(@FieldMap params: Map<String, Any>): Call<PageWrapper<List<MeetingItem>>>

    /**
     * 获取会议题签信息
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/getUserList")
    fun getUserList(@FieldMap params: Map<String, String>): Call<DataWrapper<List<FeedUser>>>

    /**
     * 意见反馈
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/saveBack")
    fun saveBack(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    /**
     * 获取待签评审会议列表
     */
    @FormUrlEncoded
    @POST("/mobile/meetAudit/getNewPage")
    fun getNewPage(@FieldMap params: Map<String, String>): Call<PageWrapper<List<MeetingApprovalItem>>>

    /**
     * 获取已评审会议列表
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/getMeetHandleList")
    fun getMeetHandleList(@FieldMap params: Map<String, String>): Call<DataWrapper<List<MeetingCondition>>>

    /**
     * 获取签批会议列表
     */
    @FormUrlEncoded
    @POST("/mobile/meetingSign/getPage")
    fun getMeetingSign(@FieldMap params: Map<String, String>): Call<DataWrapper<List<SignCondition>>>

    /**
     * 获取发布会议列表
     */
    @FormUrlEncoded
    @POST("/mobile/meetingPublish/getNewPage")
    fun getMeetingPublic(@FieldMap params: Map<String, String>): Call<PageWrapper<List<MeetingItem>>>

    /**
     * 获取会议请假信息
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/leave")
    fun leave(@FieldMap params: Map<String, String>): Call<DataWrapper<LeaveInfo>>

    /**
     * 保存会议请假
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/saveLeave")
    fun saveLeave(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    /**
     * 保存会议评审
     */
    @FormUrlEncoded
    @POST("/mobile/meetAudit/saveNewApprove")
    fun saveNewApprove(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    /**
     * 保存会议审阅
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/saveReview")
    fun saveReview(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    /**
     * 提交会议审核
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/saveToAduit")
    fun saveToAduit(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    /**
     * 会议转发给单位
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/saveUnitForWard")
    fun saveUnitForWard(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    /**
     * 会议转发给个人
     */
    @FormUrlEncoded
    @POST("/mobile/meetingReceive/saveUserForWard")
    fun saveUserForWard(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    /**
     * 获取会议室预定列表
     */
    @FormUrlEncoded
    @POST("/mobile/meeting/getMeetingRoom")
    fun getMeetingRoom(@FieldMap params: Map<String, String>): Call<DataWrapper<MeetingRoom>>

    /**
     * 获取会议室预定日志
     */
    @FormUrlEncoded
    @POST("/mobile/meeting/getLoad")
    fun getLoad(@FieldMap params: Map<String, Any>): Call<DataWrapper<MeetingDetail>>

    /**
     * 二维码签到
     */
    @FormUrlEncoded
    @POST("/mobile/meetingSign/qrCodeMeetingSign")
    fun qrCodeMeetingSign(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    /**
     * 获取会议评审详情
     */
    @FormUrlEncoded
    @POST("/mobile/meetAudit/getMeetingAudit")
    fun getMeetingAudit(@FieldMap params: Map<String, String>): Call<DataWrapper<MeetingApproveInfo>>

    /**
     * 评审会议
     */
    @FormUrlEncoded
    @POST("/mobile/meetAudit/saveAduit")
    fun saveAduit(@FieldMap params: Map<String, String>): Call<DataWrapper<Any>>

    /**
     * 获取会议议题管理列表
     */
    @FormUrlEncoded
    @POST("/mobile/meetingIssue/getMeetingIssueList")
    fun getMeetingIssueList(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<IssueItem>>>>

    /**
     * 获取会议目录
     */
    @GET("/mobile/meeting/getMeetMenu")
    fun getMeetMenu(): Call<DataWrapper<List<MeetingMenu>>>

    /**
     * 获取议题列表
     */
    @FormUrlEncoded
    @POST("/mobile/meetingLog/getList")
    fun getList(@FieldMap params: Map<String, String>): Call<DataWrapper<PageWrapper<List<IssueItem>>>>

    /**
     * 获取文件
     */
    @FormUrlEncoded
    @POST("/mobile/meetingIssue/getMeetIssue")
    fun getMeetIssue(@FieldMap params: Map<String, String>): Call<DataWrapper<MeetingFile>>

    /**
     * 最近文档
     */
    @FormUrlEncoded
    @POST("/mobile/getPublishedNew")
    fun getPublishedNew(@FieldMap params: Map<String, String>): Call<DataWrapper<PublishedNew>>

    /**
     * 下载文件
     */
    @Streaming
    @GET
    fun download(@Url url:String): Call<ResponseBody>


    /**============================   会议管理  ================================*/
}
