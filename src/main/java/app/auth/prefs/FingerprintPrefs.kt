/*
 * Reads and writes the fingerprint and face-auth switches as booleans in application preferences.
 * The fingerprint flag reads as false until it is first set.
 */
package app.auth.prefs

import app.common2.PrefsHelper

import cn.brilelix.goa.MyApplication

/**
 * 是否启用指纹
 */
fun isFingerprintEnabled(): Boolean {
    return PrefsHelper.getBoolean(MyApplication.instance, "fingerPrintEnable", false)
}

/**
 * set fingerprint enable
 */
fun setFingerprintEnabled(state: Boolean) {
    // Uses the same key as isFingerprintEnabled, so the stored value is read back there.
    PrefsHelper.putBoolean(MyApplication.instance, "fingerPrintEnable", state)
}

/**
 * set face enable
 */
fun setFaceAuthEnabled(state: Boolean) {
    PrefsHelper.putBoolean(MyApplication.instance, "faceAuthEnable", state)
}
