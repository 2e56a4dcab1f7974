/*
 * Checks the plugins that MainActivity adds to its engine only when privacy consent is stored in
 * the FlutterSharedPreferences file. It also checks the prepareUmengAnalyticsInitialization call
 * that adds them to an engine launched before consent. Then it checks what those plugins answer:
 * the platform-version channels, and the ad privacy controller built from the Dart side's maps.
 */
package com.ixvilia.battery

import android.content.Context
import android.os.Build
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    /**
     * commit writes at once, so a MainActivity launched afterwards already reads consent as given.
     */
    private fun consent() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
        .putBoolean("flutter.privacy_consent_agreed", true).commit()

    /**
     * Compared in order, so this is also the order in which the plugins are attached.
     */
    private val consentPluginNames = listOf("AppPlugin", "JalrerexPlugin", "CyvoLorPlugin", "UmengCommonSdkPlugin")

    /**
     * Other attached plugins are filtered out; only these four are checked.
     */
    private fun FlutterEngine.consentPlugins() = plugins.attached.map { it.javaClass.simpleName }
        .filter { it in consentPluginNames }

    @Test
    fun withoutConsentThePluginsStayOutAndAnalyticsIsRefused() {
        // UMConfigure is a singleton object, so the flag is set false here instead of relying on
        // its starting value.
        UMConfigure.submitPolicyGrantResult(RuntimeEnvironment.getApplication(), false)
        val engine = launchMain().get().engine
        assertEquals(emptyList<String>(), engine.consentPlugins())
        // Without consent the call answers privacy_not_agreed and leaves the analytics flag false.
        assertEquals("privacy_not_agreed", engine.call("fanhua/app_control", "prepareUmengAnalyticsInitialization").errorCode)
        assertFalse(UMConfigure.policyGranted)
    }

    @Test
    fun consentAddsThePluginsOnceAndStartsAnalytics() {
        // Launched before consent, so this engine starts without the four plugins.
        val later = launchMain().get().engine
        consent()
        val engine = launchMain().get().engine
        assertEquals(consentPluginNames, engine.consentPlugins())
        // The plugins were already added at launch; the call answers null and adds none twice.
        assertNull(engine.call("fanhua/app_control", "prepareUmengAnalyticsInitialization").value)
        assertEquals(consentPluginNames, engine.consentPlugins())
        assertTrue(UMConfigure.policyGranted)
        // On the engine launched before consent, the same call now adds all four.
        later.call("fanhua/app_control", "prepareUmengAnalyticsInitialization")
        assertEquals(consentPluginNames, later.consentPlugins())
    }

    @Test
    fun platformVersionChannelsAnswerUntilDetached() {
        consent()
        val main = launchMain()
        val engine = main.get().engine
        for (channel in listOf("jalrerex", "jalrerex_csj")) {
            // Both channels answer with "Android " plus the device release; other methods answer
            // notImplemented.
            assertEquals("Android ${Build.VERSION.RELEASE}", engine.call(channel, "getPlatformVersion").value)
            assertTrue(engine.call(channel, "other").notImplemented)
        }
        main.destroy()
        // After destroy, nothing answers, so the value stays null.
        assertNull(engine.call("jalrerex", "getPlatformVersion").value)
    }

    @Test
    fun adPrivacyAnswersFromTheDartSideMaps() {
        consent()
        val engine = launchMain().get().engine
        // isCanUseWifiState and isCanUseOaid have no key here, and both come out false below, so a
        // missing flag reads as false.
        val settings = mapOf<String, Any>(
            "isCanUseLocation" to true, "isCanUsePhoneState" to false, "isCanUseAndroidId" to true,
            "isCanUseWriteExternal" to false, "alist" to true, "isCanUsePermissionRecordAudio" to false,
            "isLimitPersonalAds" to true, "isProgrammaticRecommend" to false, "lat" to 31.2, "lon" to 121.5,
            "imei" to "imei-1", "macAddress" to "mac-2", "androidId" to "id-3", "oaid" to "oaid-4",
        )
        val privacy = mapOf<String, Any>("personal" to "0")
        assertNull(engine.call("app.mediation.privacy", "initAdSdk", mapOf("settings" to settings, "privacyConfig" to privacy)).value)
        val controller = TTAdSdk.customController!!
        assertEquals(
            listOf(true, false, false, true, false, true, false),
            listOf(
                controller.isCanUseLocation(), controller.isCanUsePhoneState(), controller.isCanUseWifiState(),
                controller.isCanUseAndroidId(), controller.isCanUseWriteExternal(), controller.alist(),
                controller.isCanUsePermissionRecordAudio(),
            ),
        )
        assertEquals(
            listOf("imei-1", "mac-2", "id-3", "oaid-4"),
            listOf(controller.getDevImei(), controller.getMacAddress(), controller.getAndroidId(), controller.getDevOaid()),
        )
        // The lat and lon entries become the controller's location.
        assertEquals(listOf(31.2, 121.5), controller.getTTLocation()!!.let { listOf(it.latitude, it.longitude) })
        // The privacy map is handed back as the same object, not copied.
        assertSame(privacy, controller.userPrivacyConfig())
        val mediation = controller.getMediationPrivacyConfig()!!
        assertEquals(listOf(true, false, false), listOf(mediation.isLimitPersonalAds(), mediation.isProgrammaticRecommend(), mediation.isCanUseOaid()))

        // A longitude of 0.0 alone, with latitude still 31.2, is enough for the controller to give
        // no location.
        engine.call("app.mediation.privacy", "initAdSdk", mapOf("settings" to settings + ("lon" to 0.0), "privacyConfig" to privacy))
        assertNull(TTAdSdk.customController!!.getTTLocation())
    }
}
