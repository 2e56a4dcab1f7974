/*
 * Prints its results instead of asserting anything. The sticky battery broadcast goes out before
 * any activity starts, so both the snapshot and the first stream event have a stored state to
 * report (level 83 of 100).
 */
package com.ixvilia.battery

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The start, not a test: Android (Robolectric) launches SplashActivity, which hands over to
// MainActivity; then this plays the Dart side's part, listening on the battery events and asking
// for a battery snapshot, and prints what comes back.
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        // The battery state that the system keeps as a sticky broadcast.
        RuntimeEnvironment.getApplication()
            .sendStickyBroadcast(batteryIntent(83, 100, BatteryManager.BATTERY_STATUS_DISCHARGING))
        // The same intent the home screen sends to start the app.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Its onCreate only posts the hand-over, so nothing is started until the looper runs.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // Runs the posted hand-over, which records the intent it starts.
        shadowOf(Looper.getMainLooper()).idle()
        // MainActivity is built from the intent the splash started, as the system would do.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        println("started ${main.javaClass.simpleName}: ${main.title}")

        val dart = main.flutterEngine!!.dartExecutor.dartSide
        // Listening registers the battery receiver, which then gets the stored sticky broadcast as
        // its first event.
        EventChannel(dart, "fanhua/battery_events").listen { println("battery event: $it") }
        MethodChannel(dart, "fanhua/app_control").invokeMethod("getBatterySnapshot", null, object : MethodChannel.Result {
            override fun success(result: Any?) = println("battery snapshot: $result")

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                println("error: $errorCode $errorMessage")

            override fun notImplemented() = println("not implemented")
        })
        // Runs queued work, so the event from the sticky broadcast is delivered and printed.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
