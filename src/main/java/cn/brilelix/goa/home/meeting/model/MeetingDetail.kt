/*
 * Gson maps one meeting record onto these nullable fields, and the methods turn that record into
 * ordered lists of MeetingInfo rows for separate display sections: basic details, extra details,
 * attached files and the notice. Each method reads the current field values and builds a new list
 * on every call, so edits to the fields show up the next time a list is built. Every row pairs a
 * fixed label with a value. Some rows also carry a link or full text and a row type.
 */
package cn.brilelix.goa.home.meeting.model

import cn.brilelix.goa.home.doc.model.FilesItem
import com.google.gson.annotations.SerializedName

/**
 * Every property has a null default, so the class gets a no-argument constructor. Keys missing
 * from the JSON therefore stay null, and every reader must handle null.
 */
data class MeetingDetail(
    @SerializedName("attendOrgan")
    var attendOrgan: String? = null,
    @SerializedName("attendPerson")
    var attendPerson: String? = null,
    @SerializedName("attendUnit")
    var attendUnit: String? = null,
    @SerializedName("attendUserName")
    var attendUserName: String? = null,
    @SerializedName("category")
    var category: String? = null,
    @SerializedName("desc")
    var desc: String? = null,
    @SerializedName("docFileEo")
    var docFileEo: FilesItem? = null,
    @SerializedName("docId")
    var docId: String? = null,
    @SerializedName("endTime")
    var endTime: String? = null,
    @SerializedName("exAttendPerson")
    var exAttendPerson: String? = null,
    @SerializedName("exAttendUnit")
    var exAttendUnit: String? = null,
    @SerializedName("exHostPerson")
    var exHostPerson: String? = null,
    @SerializedName("fileListAfter")
    var fileListAfter: List<FilesItem>? = null,
    @SerializedName("fileListBefore")
    var fileListBefore: List<FilesItem>? = null,
    @SerializedName("host")
    var host: String? = null,
    @SerializedName("isOpen")
    var isOpen: Int? = null,
    @SerializedName("isPublic")
    var isPublic: Int? = null,
    @SerializedName("isRelease")
    var isRelease: Int? = null,
    @SerializedName("isSms")
    var isSms: Int? = null,
    @SerializedName("location")
    var location: String? = null,
    @SerializedName("lxOrgan")
    var lxOrgan: String? = null,
    @SerializedName("lxUnit")
    var lxUnit: String? = null,
    @SerializedName("meetingId")
    var meetingId: Int? = null,
    @SerializedName("meetingName")
    var meetingName: String? = null,
    @SerializedName("meetingUuId")
    var meetingUuId: String? = null,
    @SerializedName("outAttendPerson")
    var outAttendPerson: String? = null,
    @SerializedName("outLxUnit")
    var outLxUnit: String? = null,
    @SerializedName("roomId")
    var roomId: String? = null,
    @SerializedName("roomName")
    var roomName: String? = null,
    @SerializedName("startTime")
    var startTime: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("typeId")
    var typeId: Int? = null,
    @SerializedName("typeName")
    var typeName: String? = null,
    @SerializedName("unitId")
    var unitId: Int? = null,
    @SerializedName("unitName")
    var unitName: String? = null

){
    // Rows come out in a fixed order, and a missing field gives a row with a null value rather
    // than no row.
    fun getBasicInfos():List<MeetingInfo>{
        val list = arrayListOf<MeetingInfo>()
        list.add(MeetingInfo("会议名称",meetingName))
        list.add(MeetingInfo("类别",typeName))
        list.add(MeetingInfo("主持人",host))
        list.add(MeetingInfo("平台外主持人",exHostPerson))
        // A missing start shows empty. String concatenation turns a null end into the text
        // "null", so a missing end gives "start - null".
        list.add(MeetingInfo("会议起止时间",(startTime ?: "") + " - " + endTime))
        list.add(MeetingInfo("会议地点",location))
        // An empty string still splits into one element, so persons is 0 only when attendUserName
        // is null.
        val persons = attendUserName?.split(",")?.size?:0
        var person = attendUserName?.split(",")?.get(0)
        // For "A,B,C" this gives persons 3 and person "A", which becomes "A等3人". A single name
        // stays as it is, and a leading empty name gives "".
        person = if (person.isNullOrEmpty()){
            ""
        }else if (persons > 1){
            "$person"+"等${persons}人"
        }else{
            person
        }
        // The last argument is TYPE_NORMAL only when attendUserName is null and TYPE_PERSON
        // otherwise, even for an empty string. The full unsplit name list goes as the third
        // argument.
        list.add(MeetingInfo("出席人",person,attendUserName,if (persons<=0) TYPE_NORMAL else TYPE_PERSON))
        list.add(MeetingInfo("出席单位",attendUnit))
        return list
    }

    // Every row here is TYPE_INFO with no third argument.
    fun getBasicInfosMore():List<MeetingInfo>{
        val list = arrayListOf<MeetingInfo>()
        list.add(MeetingInfo("平台外出席人",exAttendPerson,null,TYPE_INFO))
        list.add(MeetingInfo("平台外出席单位",exAttendUnit,null,TYPE_INFO))
        list.add(MeetingInfo("会议内容",desc,null,TYPE_INFO))
        return list
    }
    // Before-meeting files come first, then after-meeting files, each numbered from 1. The number
    // comes from indexOf, so it is the position of the first element equal to the item. A null
    // fileName becomes the text "null" through toString.
    fun getFileInfos():List<MeetingInfo>{
        val list = arrayListOf<MeetingInfo>()
        fileListBefore?.let { files ->
            files.forEach { item ->
                list.add(MeetingInfo("会前材料${(fileListBefore?.indexOf(item) ?: 0)+1}",item.fileName.toString(),item.uri,TYPE_FILE))
            }
        }
        fileListAfter?.let { files ->
            files.forEach { item ->
                list.add(MeetingInfo("会后材料${(fileListAfter?.indexOf(item) ?: 0)+1}",item.fileName.toString(),item.uri,TYPE_FILE))
            }
        }

        return list
    }

    // The time row is built the same way as in getBasicInfos. The body row's link is null when
    // docFileEo is missing.
    fun getNoticeInfos():List<MeetingInfo>{
        val list = arrayListOf<MeetingInfo>()
        list.add(MeetingInfo("会议名称",meetingName))
        list.add(MeetingInfo("通知类型",typeName))
        list.add(MeetingInfo("会议时间",(startTime ?: "") + " - " + endTime))
        list.add(MeetingInfo("通知正文","查看正文",docFileEo?.filePath,TYPE_FILE))
        return list
    }
}
