/*
 * Plain value holder for one snapshot of device facts, all nullable; collect fills it and uses its
 * generated toString as the text form.
 */
package app.common2

import com.garsadex.ssl.IConstants

data class DeviceInfo(
    val Manufacturer: String?,
    val model: String?,
    val SDKVersionCode: String?,
    val SDKVersionName: String?,
    val isRooted: Boolean?,
    val isAdbEnabled: Boolean?,
    val AndroidId: String?,
    val MacAddress: String?,
    val vpnStatus: IConstants.VPNStatus?,
    val ABIs: String?,
    val isTablet: Boolean?,
    val isEmulator: Boolean?,
    val UniqueDeviceId: String?,
    val isSameDevice: Boolean?,
)
