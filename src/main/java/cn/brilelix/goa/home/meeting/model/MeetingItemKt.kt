/*
 * Holds integer codes for unit, user and public meeting items.
 */
@file:JvmName("MeetingItemKt")

package cn.brilelix.goa.home.meeting.model

const val TYPE_UNIT = 0

const val TYPE_USER = 1

const val TYPE_PUBLIC = 2
