/*
 * Holds one meeting room record as Gson reads it, with each property tied to the JSON key named in
 * its @SerializedName annotation. getInfos takes just the room name and address and returns them
 * as a two-entry list of labeled MeetingInfo values.
 */
package cn.brilelix.goa.home.meeting.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves its
 * property null.
 */
data class MeetingRoom(
    @SerializedName("fileList")
    var fileList: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("occupyTimeEnd")
    var occupyTimeEnd: String? = null,
    @SerializedName("occupyTimeStart")
    var occupyTimeStart: String? = null,
    @SerializedName("occupyTimeZone")
    var occupyTimeZone: String? = null,
    @SerializedName("passTimeZone")
    var passTimeZone: String? = null,
    @SerializedName("personNums")
    var personNums: Int? = null,
    @SerializedName("remark")
    var remark: String? = null,
    @SerializedName("reserveEOList")
    var reserveEOList: String? = null,
    @SerializedName("roomAddress")
    var roomAddress: String? = null,
    @SerializedName("roomCost")
    var roomCost: Int? = null,
    @SerializedName("roomEquipment")
    var roomEquipment: String? = null,
    @SerializedName("roomEquipmentName")
    var roomEquipmentName: String? = null,
    @SerializedName("roomFileEOList")
    var roomFileEOList: List<Any>? = null,
    @SerializedName("roomName")
    var roomName: String? = null,
    @SerializedName("roomType")
    var roomType: String? = null,
    @SerializedName("todayTimeZone")
    var todayTimeZone: String? = null,
    @SerializedName("weekTimeZone")
    var weekTimeZone: String? = null
) {
    /**
     * Builds a new list on every call, always name first and address second; a null roomName or
     * roomAddress is passed into MeetingInfo unchanged.
     */
    fun getInfos():MutableList<MeetingInfo>{
        val list=ArrayList<MeetingInfo>()
        list.add(MeetingInfo("会议室名称",roomName))
        list.add(MeetingInfo("会议室地点",roomAddress))
        return list
    }
}
