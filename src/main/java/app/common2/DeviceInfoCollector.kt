/*
 * Gathers one snapshot of device facts, mostly through DeviceUtils plus a status query on
 * GarsadexAuthManager, and returns it as DeviceInfo's toString text.
 */
package app.common2

import com.garsadex.ssl.GarsadexAuthManager
import com.blankj.utilcode.util.DeviceUtils

fun collect(): String {
    return DeviceInfo(
        Manufacturer = DeviceUtils.getManufacturer(),
        model = DeviceUtils.getModel(),
        SDKVersionCode = DeviceUtils.getSDKVersionCode().toString(),
        SDKVersionName = DeviceUtils.getSDKVersionName(),
        isRooted = DeviceUtils.isDeviceRooted(),
        isAdbEnabled = DeviceUtils.isAdbEnabled(),
        AndroidId = DeviceUtils.getAndroidID(),
        MacAddress = DeviceUtils.getMacAddress(),
        vpnStatus = GarsadexAuthManager.getInstance().queryStatus(),
        ABIs = DeviceUtils.getABIs().toList().toString(),
        isTablet = DeviceUtils.isTablet(),
        isEmulator = DeviceUtils.isEmulator(),
        UniqueDeviceId = DeviceUtils.getUniqueDeviceId("util"),
        isSameDevice = DeviceUtils.isSameDevice(DeviceUtils.getUniqueDeviceId()),
    ).toString()
}
