/*
 * Drives MainActivity's native jobs through its two channels, the fanhua/battery_events stream and
 * the fanhua/app_control methods. Each test plays the Dart side with the DartSide helpers. It then
 * checks the channel answers along with the side effects the shadows record: started intents,
 * toasts, registered receivers, the clipboard and download requests. Broadcasts wait on the paused
 * main looper, so the tests call idle() after sending one.
 */
package com.ixvilia.battery

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/**
 * The runner makes a new instance for each test, so every test gets its own MainActivity, launched
 * by the field initialisers below.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = launchMain()
    private val main = controller.get()

    /**
     * Runs everything queued on the paused main looper; without it, receivers would not yet have
     * seen a sent broadcast when the asserts run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun control(method: String, arguments: Any? = null) = main.engine.call("fanhua/app_control", method, arguments)

    @Test
    fun batteryEventsFlowWhileListeningOnly() {
        val events = ArrayList<Any?>()
        val channel = EventChannel(main.engine.dartExecutor.dartSide, "fanhua/battery_events")
        channel.listen { events.add(it) }
        // 9 of 10 becomes level 90, and BATTERY_STATUS_FULL becomes "full".
        app.sendBroadcast(batteryIntent(9, 10, BatteryManager.BATTERY_STATUS_FULL))
        idle()
        channel.cancel()
        // Sent after cancel, so no receiver is left to turn it into an event and the list keeps a
        // single entry.
        app.sendBroadcast(batteryIntent(5, 10, BatteryManager.BATTERY_STATUS_DISCHARGING))
        idle()
        assertEquals(listOf(mapOf("level" to 90, "state" to "full")), events)
        // onCancel cleared both activity fields.
        assertNull(main.batteryReceiver)
        assertNull(main.eventSink)
    }

    @Test
    fun appControlAnswersFromTheSystem() {
        // A scale of 0 gives level -1 instead of a division, and status not-charging maps to
        // "notCharging".
        app.sendStickyBroadcast(batteryIntent(1, 0, BatteryManager.BATTERY_STATUS_NOT_CHARGING))
        assertEquals(mapOf("level" to -1, "state" to "notCharging"), control("getBatterySnapshot").value)
        // The raw system value is passed through unchanged.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 120)
        assertEquals(mapOf("brightness" to 120), control("getBrightnessInfo").value)
        // With no clip at all, both flags are false and no text key is sent.
        assertEquals(mapOf("hasClipboard" to false, "hasText" to false), control("readClipboardStatus").value)
        // Puts an empty text clip, so afterwards hasText is true and text is "".
        assertEquals(true, control("copyBlankClipboard").value)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(mapOf("hasClipboard" to true, "hasText" to true, "text" to ""), control("readClipboardStatus").value)
        // Only the keys are checked, since the byte counts come from the file system.
        assertEquals(setOf("totalBytes", "availableBytes"), (control("getStorageInfo").value as Map<*, *>).keys)
        // By default the notification permission is not granted and power-save mode is off.
        // Granting POST_NOTIFICATIONS below turns notificationsEnabled true, so that flag follows
        // the permission.
        assertEquals(mapOf("batterySaverEnabled" to false, "notificationsEnabled" to false), control("getSystemGuideStatus").value)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(true, (control("getSystemGuideStatus").value as Map<*, *>)["notificationsEnabled"])
        // Unknown method names answer notImplemented.
        assertTrue(control("noSuchMethod").notImplemented)
    }

    @Test
    fun settingsOpenTheirScreenElseTheFallbackElseAnswerFalse() {
        // By default Robolectric records started intents without resolving them, so the display
        // screen opens.
        assertEquals(true, control("openDisplaySettings").value)
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(main).nextStartedActivity.action)

        // From here an intent must resolve to an activity. Neither the battery saver screen nor
        // the general settings fallback resolves yet, so the call answers false.
        shadowOf(app).checkActivities(true)
        assertEquals(false, control("openBatterySaverSettings").value)
        val settings = Intent(Settings.ACTION_SETTINGS)
        // Once the general settings screen resolves, the same call falls back to it and answers
        // true.
        shadowOf(app.packageManager).addResolveInfoForIntent(settings, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "android"; name = "Settings" }
        })
        assertEquals(true, control("openBatterySaverSettings").value)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).nextStartedActivity.action)
        // No activity resolves a browser intent here, so even a valid URL answers false; a blank
        // URL answers false as well.
        assertEquals(false, control("openExternalUrl", mapOf("url" to "https://example.com")).value)
        assertEquals(false, control("openExternalUrl", mapOf("url" to " ")).value)
    }

    @Test
    fun updateDownloadInstallsOnlyAFinishedFileOfItsOwnId() {
        // Only http and https URLs start a download: the empty and ftp URLs answer false, while
        // the http URL in the last test is accepted.
        assertEquals(false, control("downloadUpdatePackage", mapOf("url" to "")).value)
        assertEquals(false, control("downloadUpdatePackage", mapOf("url" to "ftp://host/app.apk")).value)
        assertEquals(true, control("downloadUpdatePackage", mapOf("url" to "https://host/app.apk")).value)
        // The file lives in the app's external downloads folder and is the request's destination.
        val file = main.apkFile!!
        assertEquals(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file.parentFile)
        val dm = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = shadowOf(shadowOf(dm).getRequest(main.downloadId))
        assertEquals(Uri.fromFile(file), request.destination)
        // Sends the completion broadcast for an id and lets the receiver run.
        fun complete(id: Long) {
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            idle()
        }

        // A broadcast for another id is ignored, so the latest toast is still the one shown when
        // the download began.
        complete(main.downloadId + 1)
        assertEquals("更新包已开始下载", ShadowToast.getTextOfLatestToast())
        // Its own id with a status that is not successful gives the failure toast.
        complete(main.downloadId)
        assertEquals("更新包下载失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        // A successful status but no file on disk gives the missing-file toast.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        complete(main.downloadId)
        assertEquals("更新包不存在，请重新下载", ShadowToast.getTextOfLatestToast())
        file.writeText("apk")
        // The file exists, but the app may not install packages, so the user is sent to the
        // unknown-sources settings first.
        complete(main.downloadId)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).nextStartedActivity.action)
        // With install permission, the APK is offered through the update FileProvider with the
        // package MIME type, and the content URI reads back the file's bytes.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        complete(main.downloadId)
        val install = shadowOf(main).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.ixvilia.battery.update.fileprovider", install.data!!.authority)
        assertEquals("apk", app.contentResolver.openInputStream(install.data!!)!!.reader().readText())
    }

    @Test
    fun exportSaveWritesThePickedDocumentOnce() {
        val export = mapOf("fileName" to "report.csv", "mimeType" to "text/csv", "bytes" to byteArrayOf(1, 2, 3))
        // Without bytes the call is rejected as invalid_export, and no picker opens.
        assertEquals("invalid_export", control("saveExportDocument", export - "bytes").errorCode)
        // This Answer stays empty until the picker returns, and a second save meanwhile is refused
        // with export_in_progress.
        val answer = control("saveExportDocument", export)
        assertEquals("export_in_progress", control("saveExportDocument", export).errorCode)
        // The picker is a create-document intent titled with the given file name.
        val picker = shadowOf(main).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        assertEquals("report.csv", picker.intent.getStringExtra(Intent.EXTRA_TITLE))
        val target = Uri.parse("content://documents/report.csv")
        val written = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(target, written)
        // RESULT_OK with a target URI writes the bytes there and answers "saved".
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(target))
        assertEquals("saved", answer.value)
        assertArrayEquals(byteArrayOf(1, 2, 3), written.toByteArray())

        // Not refused, so finishing the first save cleared the pending state; a cancelled picker
        // answers "cancelled".
        val cancelled = control("saveExportDocument", export)
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null)
        assertEquals("cancelled", cancelled.value)
    }

    @Test
    fun destroyUnregistersBothReceivers() {
        // Listening registers the battery receiver, and the download call registers the completion
        // receiver.
        EventChannel(main.engine.dartExecutor.dartSide, "fanhua/battery_events").listen {}
        control("downloadUpdatePackage", mapOf("url" to "http://host/app.apk"))
        assertEquals(2, shadowOf(app).registeredReceivers.size)
        controller.destroy()
        assertEquals(0, shadowOf(app).registeredReceivers.size)
    }
}
