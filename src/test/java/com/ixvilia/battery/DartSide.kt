/*
 * Shared by the MainActivity tests. call() sends a method call from the engine's Dart side and
 * returns an Answer recording whichever reply comes. launchMain starts MainActivity fully.
 * batteryIntent builds the broadcast that the battery receiver reads.
 */
package com.ixvilia.battery

import android.content.Intent
import android.os.BatteryManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric

// The Dart side's part in the tests: a call on a named channel through the engine stand-in's
// messenger, and the answer it got.
class Answer : MethodChannel.Result {
    var value: Any? = null
    var errorCode: String? = null
    var notImplemented = false

    override fun success(result: Any?) {
        value = result
    }

    /**
     * Only the code is kept; the message and details are dropped.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        this.errorCode = errorCode
    }

    override fun notImplemented() {
        notImplemented = true
    }
}

/**
 * The Answer is returned at once. A handler that replies during the call has already filled it;
 * one that replies later, such as the export picker, fills it then.
 */
fun FlutterEngine.call(channel: String, method: String, arguments: Any? = null) =
    Answer().also { MethodChannel(dartExecutor.dartSide, channel).invokeMethod(method, arguments, it) }

/**
 * setup runs create, start, resume and visible, so the engine and its channels exist when this
 * returns.
 */
fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).setup()

/**
 * Throws if the activity has no engine; it is used only on set-up activities.
 */
val MainActivity.engine get() = flutterEngine!!

/**
 * Level and scale are raw extras that the receiver turns into a percent: 37 of 50 gives 74.
 */
fun batteryIntent(level: Int, scale: Int, status: Int) = Intent(Intent.ACTION_BATTERY_CHANGED)
    .putExtra(BatteryManager.EXTRA_LEVEL, level)
    .putExtra(BatteryManager.EXTRA_SCALE, scale)
    .putExtra(BatteryManager.EXTRA_STATUS, status)
