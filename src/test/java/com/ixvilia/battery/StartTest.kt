/*
 * Follows one launch from SplashActivity to MainActivity. It checks that the hand-over keeps the
 * launch intent's extras and finishes the splash. It also checks that MainActivity has its title,
 * answers the build-number call and streams battery events.
 */
package com.ixvilia.battery

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherHandsOverToMainActivityWhoseChannelsAnswer() {
        // The extra shows whether the launch intent's extras reach MainActivity.
        val launch = Intent(Intent.ACTION_MAIN).putExtra("from", "notification")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Runs the hand-over that onCreate posted.
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("notification", next.getStringExtra("from"))
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(main.getString(R.string.app_name), main.title)
        // The build number comes back as a string, not a number.
        assertEquals("2506", main.engine.call("fanhua/app_control", "getAppBuildNumber").value)
        val events = ArrayList<Any?>()
        EventChannel(main.engine.dartExecutor.dartSide, "fanhua/battery_events").listen { events.add(it) }
        // 37 of 50 becomes level 74, and BATTERY_STATUS_CHARGING becomes "charging".
        RuntimeEnvironment.getApplication().sendBroadcast(batteryIntent(37, 50, BatteryManager.BATTERY_STATUS_CHARGING))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("level" to 74, "state" to "charging")), events)
    }
}
