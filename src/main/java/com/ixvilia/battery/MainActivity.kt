/*
 * Hosts a Flutter screen that adds plugins, opens a battery event channel and an app-control
 * method channel, and carries out update downloads and document saves. configureFlutterEngine adds
 * the base plugins each time it runs, and adds the extra ones only when a stored consent flag is
 * true. Update packages go through DownloadManager into the app's external downloads folder, and
 * one completion receiver is kept per activity. A document save is finished in onActivityResult
 * from the pendingResult and pendingData fields, and onDestroy unregisters the receivers and
 * clears all shared state.
 */
package com.ixvilia.battery

import compat.ReceiverCompat
import events.BatteryStreamHandler
import I0.q
import io.flutter.plugin.common.EventChannel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import app.mediation.privacy.AppPlugin
import prefs.SharedPrefsPlugin
import dallelia.BatteryMethodHandler
import dallelia.DownloadReceiver
import c1.c0
import com.github.dart_lang.jni.JniPlugin
import com.github.dart_lang.jni_flutter.JniFlutterPlugin
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin
import jalrerex.JalrerexPlugin
import cyvolor.CyvoLorPlugin
import io.flutter.embedding.android.FlutterActivity
import android.app.ActivityManager
import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import java.io.File
import java.util.Locale

class MainActivity : FlutterActivity() {
    var eventSink: EventChannel.EventSink? = null
    /**
     * Read and cleared together with pendingData in onActivityResult; at most one save can be
     * waiting at a time.
     */
    var pendingResult: MethodChannel.Result? = null
    var pendingData: ByteArray? = null
    var pluginsRegistered = false
    /**
     * Stays -1 until the first enqueue, then holds only the most recent download, because each
     * call overwrites it.
     */
    var downloadId: Long = -1
    var downloadReceiver: DownloadReceiver? = null
    var batteryReceiver: DownloadReceiver? = null
    var apkFile: File? = null

    fun applyAppTitle() {
        // A blank or whitespace-only app_name falls back to the built-in title, so the task
        // switcher never shows an empty label.
        val title = getString(R.string.app_name).trim().ifEmpty { "batteryguru电池检测" }
        super.setTitle(title)
        setTaskDescription(ActivityManager.TaskDescription(title))
    }

    fun startApkDownload(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme?.lowercase(Locale.ROOT) !in setOf("http", "https")) return false
        val dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return false
        if (!dir.exists()) dir.mkdirs()
        // The millisecond timestamp gives each download its own file name, so an earlier package
        // is never overwritten.
        val file = File(dir, "batteryguru_update_${System.currentTimeMillis()}.apk")
        apkFile = file
        val request = DownloadManager.Request(uri)
            .setTitle("正在下载更新包")
            .setDescription("下载完成后将打开安装界面")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationUri(Uri.fromFile(file))
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
        val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        downloadId = dm.enqueue(request)
        // The receiver is registered once per activity; later downloads reuse it rather than
        // stacking duplicates.
        if (downloadReceiver == null) {
            val receiver = DownloadReceiver(this, 1)
            downloadReceiver = receiver
            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            // On API 33 and above the registration goes through ReceiverCompat, and older versions
            // use the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverCompat.registerReceiver(
                    this,
                    receiver,
                    filter,
                )
            } else {
                registerReceiver(receiver, filter)
            }
        }
        Toast.makeText(this, "更新包已开始下载", Toast.LENGTH_SHORT).show()
        return true
    }

    // Starts the first intent, or the fallback when that fails.
    fun tryStartActivity(intent: Intent, fallback: Intent): Boolean {
        try {
            startActivity(intent)
        } catch (_: Exception) {
            try {
                startActivity(fallback)
            } catch (_: Exception) {
                return false
            }
        }
        return true
    }

    fun setupWindow() {
        applyAppTitle()
        // The title is applied now, again from the view's message queue, and then at 500 ms and
        // 1500 ms, so a title changed in between is set back at each of those points. Each call
        // queues three more runnables.
        window.decorView.post {
            applyAppTitle()
        }

        window.decorView.postDelayed({
            applyAppTitle()
        }, 500)

        window.decorView.postDelayed({
            applyAppTitle()
        }, 1500)
    }

    fun registerExtraPlugins(flutterEngine: FlutterEngine) {
        // The flag makes repeat calls do nothing, so the four extra plugins are added at most once
        // per activity.
        if (pluginsRegistered) return
        registerPluginSafely(flutterEngine, AppPlugin())
        registerPluginSafely(flutterEngine, JalrerexPlugin())
        registerPluginSafely(flutterEngine, CyvoLorPlugin())
        registerPluginSafely(flutterEngine, UmengCommonSdkPlugin())
        pluginsRegistered = true
    }

    fun registerPluginSafely(flutterEngine: FlutterEngine, plugin: FlutterPlugin) {
        try {
            flutterEngine.plugins.add(plugin)
        } catch (_: Exception) {
            // Registration failures are ignored.
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        registerPluginSafely(flutterEngine, JniPlugin())
        registerPluginSafely(flutterEngine, JniFlutterPlugin())
        registerPluginSafely(flutterEngine, SharedPrefsPlugin())
        registerPluginSafely(flutterEngine, q())
        registerPluginSafely(flutterEngine, c0())

        // With a false default, a missing key counts as no consent, and this method then leaves
        // the extra plugins off.
        val prefs = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE)
        val hasConsented = prefs.getBoolean("flutter.privacy_consent_agreed", false)
        if (hasConsented) {
            registerExtraPlugins(flutterEngine)
        }

        setupWindow()
        // These channel names must match the ones used on the Dart side, or calls and events are
        // never delivered.
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, "fanhua/battery_events")
            .setStreamHandler(BatteryStreamHandler(this, 1))
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "fanhua/app_control",
        ).setMethodCallHandler(
            BatteryMethodHandler(this, flutterEngine),
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to the superclass.
        if (requestCode != REQUEST_CREATE_DOCUMENT) return

        val result = pendingResult
        val bytes = pendingData
        // Both fields are cleared before any check, so a later result can neither reply twice nor
        // reuse old bytes.
        pendingResult = null
        pendingData = null

        if (result == null) return
        val uri = data?.data
        // Cancelling, getting no URI or having no bytes all answer "cancelled", not an error.
        if (resultCode != RESULT_OK || uri == null || bytes == null) {
            result.success("cancelled")
            return
        }

        try {
            contentResolver.openOutputStream(uri, "w")?.use { output ->
                output.write(bytes)
                output.flush()
            } ?: throw IllegalStateException("Unable to open the selected document.")
            result.success("saved")
        } catch (error: Exception) {
            result.error("write_document_failed", error.message, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
    }

    override fun onDestroy() {
        downloadReceiver?.let { receiver ->
            runCatching { unregisterReceiver(receiver) }
        }
        downloadReceiver = null
        eventSink = null
        pendingResult = null
        pendingData = null
        batteryReceiver?.let { receiver ->
            runCatching { unregisterReceiver(receiver) }
        }
        batteryReceiver = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        setupWindow()
    }

    companion object {
        const val REQUEST_CREATE_DOCUMENT = 2406
        const val NONE = 0

        @JvmStatic
        fun buildBatteryInfo(intent: Intent?): Map<String, Any?> {
            val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            // For example, level 37 and scale 50 give 3700/50 = 74. A missing extra or a scale of
            // 0 gives -1, and any value above 100 is clamped down to 100.
            val percent = if (level >= 0 && scale > 0) {
                ((level * 100f) / scale).toInt().coerceIn(0, 100)
            } else {
                -1
            }
            // A null intent makes the when subject null, which falls through to "unknown".
            val status = when (intent?.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
                BatteryManager.BATTERY_STATUS_DISCHARGING -> "discharging"
                BatteryManager.BATTERY_STATUS_FULL -> "full"
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "notCharging"
                else -> "unknown"
            }
            return mapOf("level" to percent, "state" to status)
        }
    }
}
