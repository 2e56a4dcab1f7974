// Stand-in for the ad SDK's mediation privacy settings (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk.mediation.init

interface IMediationPrivacyConfig {
    fun isLimitPersonalAds(): Boolean

    fun isProgrammaticRecommend(): Boolean

    fun isCanUseOaid(): Boolean
}

abstract class MediationPrivacyConfig : IMediationPrivacyConfig
