// Stand-in for the ad SDK's privacy controller (an ad service, not rebuilt): each question the SDK
// asks the app, which the app answers.
package com.bytedance.sdk.openadsdk

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig

abstract class TTCustomController {
    abstract fun isCanUseLocation(): Boolean

    abstract fun isCanUsePhoneState(): Boolean

    abstract fun isCanUseWifiState(): Boolean

    abstract fun isCanUseAndroidId(): Boolean

    abstract fun isCanUseWriteExternal(): Boolean

    abstract fun alist(): Boolean

    abstract fun getTTLocation(): LocationProvider?

    abstract fun isCanUsePermissionRecordAudio(): Boolean

    abstract fun getDevImei(): String?

    abstract fun getMacAddress(): String?

    abstract fun getAndroidId(): String?

    abstract fun getDevOaid(): String?

    abstract fun userPrivacyConfig(): Map<String, Any>?

    abstract fun getMediationPrivacyConfig(): IMediationPrivacyConfig?
}

interface LocationProvider {
    val latitude: Double
    val longitude: Double
}

class TTLocation(override val latitude: Double, override val longitude: Double) : LocationProvider

/** The SDK's start: it keeps the app's controller and asks it before using any device data. */
object TTAdSdk {
    var customController: TTCustomController? = null
        private set

    /**
     * This stub's init only stores the controller. The SDK's own init takes a context and a config
     * object that carries the controller, and it starts the SDK.
     */
    fun init(controller: TTCustomController) {
        customController = controller
    }
}
