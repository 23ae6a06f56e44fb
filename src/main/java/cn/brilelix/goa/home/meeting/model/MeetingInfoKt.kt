/*
 * Holds the infoType codes that MeetingInfo uses to pick layout and click behaviour.
 */
@file:JvmName("MeetingInfoKt")

package cn.brilelix.goa.home.meeting.model

const val TYPE_NORMAL = 0

const val TYPE_PERSON = 1

const val TYPE_INFO = 2

const val TYPE_FILE = 3

const val TYPE_FILES = 4

const val TYPE_THINGS = 5
