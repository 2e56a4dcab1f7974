/*
 * Answers the ad SDK's privacy switches and device identifiers by looking up fixed keys in the
 * settings map. Each getter casts its entry straight to Boolean, Double or String, so a missing
 * key or a value of the wrong type throws when the SDK calls that getter. The privacy map is
 * handed back as passed, and the mediation config reuses the same settings map.
 */
package app.mediation.privacy

import com.bytedance.sdk.openadsdk.LocationProvider
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTLocation
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig

/**
 * [TTCustomController] 可用于关闭或开启 SDK 的某些功能。
 */
class MapCustomController(val settings: Map<String, Any>, private val privacyConfig: Map<String, Any>) :
    TTCustomController() {

    /**
     * 是否允许 SDK 主动使用地理位置信息，true 可以获取，false 禁止获取。
     */
    override fun isCanUseLocation() = settings["isCanUseLocation"] as Boolean

    /**
     * 是否允许 SDK 主动使用手机硬件参数，如：imei，true 可以使用，false 禁止使用。
     */
    override fun isCanUsePhoneState() = settings["isCanUsePhoneState"] as Boolean

    // 沿用 isCanUsePhoneState 的设置
    override fun isCanUseWifiState() = settings["isCanUsePhoneState"] as Boolean

    /**
     * 是否允许 SDK 主动使用 ANDROID_ID，true可以使用，false禁止使用
     */
    override fun isCanUseAndroidId() = settings["isCanUseAndroidId"] as Boolean

    /**
     * 是否允许 SDK 主动使用外部存储写入权限，true可以使用，false禁止使用
     */
    override fun isCanUseWriteExternal() = settings["isCanUseWriteExternal"] as Boolean

    override fun alist() = settings["alist"] as Boolean

    /**
     * 提供地理位置信息，经纬度任一为 0 时返回 null。
     */
    override fun getTTLocation(): LocationProvider? {
        // Both coordinates must be stored as Double. An Int entry such as 0 fails the cast.
        val lat = settings["lat"] as Double
        val lon = settings["lon"] as Double
        return if (lat != 0.0 && lon != 0.0) TTLocation(lat, lon) else null
    }

    /**
     * 是否允许 SDK 主动使用录音权限，true可以使用， false禁止使用
     */
    override fun isCanUsePermissionRecordAudio() = settings["isCanUsePermissionRecordAudio"] as Boolean

    /**
     * 提供设备标识 IMEI 信息。
     */
    override fun getDevImei() = settings["imei"] as String

    /**
     * A null entry throws on the cast instead of returning null.
     */
    override fun getMacAddress() = settings["macAddress"] as String

    /**
     * 提供 ANDROID_ID
     */
    override fun getAndroidId() = settings["androidId"] as String

    /**
     * 提供设备标识 OAID 信息。
     */
    override fun getDevOaid() = settings["oaid"] as String

    /**
     * Returns the same map object given to the constructor, without copying or checking it.
     */
    override fun userPrivacyConfig(): Map<String, Any> {
        return privacyConfig
    }

    /**
     * 聚合SDK的隐私配置
     */
    override fun getMediationPrivacyConfig(): IMediationPrivacyConfig = MapPrivacyConfig(settings)
}
