package app.mediation.privacy

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig

/**
 * [MediationPrivacyConfig] 是一个抽象类，用户可以继承这个抽象类以实现自定义的隐私配置。
 */
class MapPrivacyConfig(val settings: Map<String, Any>) : MediationPrivacyConfig() {
    /**
     * 限制个性化广告
     */
    override fun isLimitPersonalAds() = settings["isLimitPersonalAds"] as Boolean

    /**
     * 程序化广告推荐
     */
    override fun isProgrammaticRecommend() = settings["isProgrammaticRecommend"] as Boolean

    /**
     * 是否允许使用OAID，沿用 isCanUsePhoneState 的设置
     */
    override fun isCanUseOaid() = settings["isCanUsePhoneState"] as Boolean
}
