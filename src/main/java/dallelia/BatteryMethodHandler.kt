/*
 * Carries out Flutter method-channel requests for a battery app by reading system services and
 * settings through the host MainActivity, and also acts as a window-embedding consumer that passes
 * lists to EmbeddingCompat.a. The role an instance plays depends on what it was built with: method
 * calls need target to be the MainActivity and extra the FlutterEngine, while accept needs an
 * embedding callback and an EmbeddingCompat. Most branches reply at once. The export branch
 * instead parks its Result and bytes on the activity and launches a document picker, so its reply
 * comes later, from wherever the activity handles REQUEST_CREATE_DOCUMENT.
 */
package dallelia

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.embedding.engine.FlutterEngine

import android.Manifest
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.MediaStore
import android.provider.Settings

import androidx.window.embedding.EmbeddingCompat
import androidx.window.embedding.EmbeddingInterfaceCompat
import androidx.window.extensions.core.util.function.Consumer

import com.ixvilia.battery.MainActivity

// Serves two roles: a method-call handler (activity, engine) and an embedding callback (callback, EmbeddingCompat).
class BatteryMethodHandler(
    private val target: Any,
    private val extra: Any,
) : MethodChannel.MethodCallHandler, Consumer<Any?> {
    /**
     * The cast runs on every access, so an instance built with a non-activity target fails with
     * ClassCastException at the first branch that touches the activity.
     */
    private val activity: MainActivity
        get() = target as MainActivity

    /**
     * The cast to List is unchecked, so element types are not verified here. Casting target and
     * extra throws if this instance was built for method calls instead.
     */
    override fun accept(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val list = value as List<Nothing>
        EmbeddingCompat.a(
            target as EmbeddingInterfaceCompat.EmbeddingCallbackInterface,
            extra as EmbeddingCompat,
            list,
        )
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Names are matched exactly and unknown ones fall to notImplemented. For the battery
        // snapshot, registerReceiver with a null receiver only returns the current sticky
        // ACTION_BATTERY_CHANGED intent without subscribing, which gives a one-off reading.
        when (call.method) {
            "getBatterySnapshot" -> result.success(
                MainActivity.buildBatteryInfo(
                    activity.registerReceiver(
                        null,
                        IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                    ),
                ),
            )

            "prepareUmengAnalyticsInitialization" -> {
                // The Flutter shared_preferences plugin stores Dart keys in this file with a
                // "flutter." prefix, so this reads the consent flag that was saved from Dart.
                val prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                // A missing flag counts as not agreed, so nothing below runs until consent is
                // stored as true.
                if (!prefs.getBoolean("flutter.privacy_consent_agreed", false)) {
                    result.error(
                        "privacy_not_agreed",
                        "Privacy consent is required before initializing Umeng.",
                        null,
                    )
                    // Returning here ensures the result is answered only once.
                    return
                }
                // The extra plugins are registered on the engine before analytics is initialised.
                // Nothing here records that this ran, so a repeated call performs both steps
                // again.
                activity.registerExtraPlugins(extra as FlutterEngine)
                PlatformUtils.initAnalytics(activity)
                result.success(null)
            }

            "getSystemGuideStatus" -> {
                val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Before Android 13 there is no notification runtime permission, so it counts as
                // granted and only the app-level toggle decides.
                val notificationGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                } else {
                    true
                }
                // Both conditions must hold. For example, if the permission is granted but the
                // user has switched notifications off, the result is false.
                val notificationsEnabled = notificationGranted && nm.areNotificationsEnabled()
                result.success(
                    mapOf(
                        "batterySaverEnabled" to pm.isPowerSaveMode,
                        "notificationsEnabled" to notificationsEnabled,
                    ),
                )
            }

            "getBrightnessInfo" -> {
                // This is the raw system setting, usually 0 to 255. A value of -1 tells Dart that
                // the setting is missing or could not be read.
                val brightness = try {
                    Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                } catch (_: Settings.SettingNotFoundException) {
                    -1
                } catch (_: SecurityException) {
                    -1
                }
                result.success(mapOf("brightness" to brightness))
            }

            "copyBlankClipboard" -> {
                // An empty plain-text clip replaces whatever the user had copied. Only
                // SecurityException is turned into false; any other exception propagates out of
                // the handler.
                val copied = try {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("batteryguru", ""))
                    true
                } catch (_: SecurityException) {
                    false
                }
                result.success(copied)
            }

            "readClipboardStatus" -> {
                // The reply has one of three shapes: a clip is present (with hasText and text),
                // there is no clip, or access was denied, in which case the extra "unavailable"
                // key is set.
                val payload = try {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = clipboard.primaryClip
                    // A null clip and a clip with zero items both report hasClipboard false with
                    // no text key.
                    if (clip != null && clip.itemCount != 0) {
                        // Text is null for clips that hold only a URI or intent; then hasText is
                        // false and text is sent as "".
                        val text = clip.getItemAt(0).text?.toString()
                        // Text is cut to its first 4096 characters, so a 10,000-character clip
                        // arrives in Dart as 4096 characters.
                        mapOf(
                            "hasClipboard" to true,
                            "hasText" to (text != null),
                            "text" to (text?.take(4096) ?: ""),
                        )
                    } else {
                        mapOf(
                            "hasClipboard" to false,
                            "hasText" to false,
                        )
                    }
                } catch (_: SecurityException) {
                    mapOf(
                        "hasClipboard" to false,
                        "hasText" to false,
                        "unavailable" to true,
                    )
                }
                result.success(payload)
            }

            "getStorageInfo" -> {
                // Measures the partition holding the app data directory. Both values are Longs in
                // bytes, and availableBytes counts only space usable by apps.
                val stat = StatFs(Environment.getDataDirectory().path)
                result.success(
                    mapOf(
                        "totalBytes" to stat.totalBytes,
                        "availableBytes" to stat.availableBytes,
                    ),
                )
            }

            "getAppBuildNumber" -> result.success("2506")

            "downloadUpdatePackage" -> {
                // A missing, null or whitespace-only url trims to an empty string and returns
                // false without starting a download.
                val url = call.argument<String>("url")?.trim().orEmpty()
                if (url.isEmpty()) {
                    result.success(false)
                    return
                }
                try {
                    // The return value of startApkDownload is passed straight to Dart. Any
                    // exception becomes a "download_update_failed" error that carries its message.
                    result.success(activity.startApkDownload(url))
                } catch (error: Exception) {
                    result.error("download_update_failed", error.message, null)
                }
            }

            "saveExportDocument" -> {
                val fileName = call.argument<String>("fileName")?.trim().orEmpty()
                val mimeType = call.argument<String>("mimeType")?.trim().orEmpty()
                val bytes = call.argument<ByteArray>("bytes")
                // Only one export can run at a time. A non-null pendingResult means an earlier
                // picker has not completed. This is checked before validating the input, so a busy
                // state is reported even for bad input.
                if (activity.pendingResult != null) {
                    result.error("export_in_progress", "Another export is already in progress.", null)
                    return
                }
                // A missing argument and a blank name or MIME type are rejected in the same way.
                if (fileName.isEmpty() || mimeType.isEmpty() || bytes == null) {
                    result.error("invalid_export", "Export file data is incomplete.", null)
                    return
                }
                // The result and bytes are stored before the picker launches, so they are in place
                // when the picker result comes back. They stay set until something clears them.
                activity.pendingResult = result
                activity.pendingData = bytes
                // CATEGORY_OPENABLE limits the picker to locations that can be opened as streams,
                // and EXTRA_TITLE suggests the file name.
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = mimeType
                    putExtra(Intent.EXTRA_TITLE, fileName)
                }
                try {
                    // Request code checked when the create-document result comes back
                    activity.startActivityForResult(
                        intent,
                        MainActivity.REQUEST_CREATE_DOCUMENT,
                    )
                } catch (error: Exception) {
                    // Both fields are cleared when the launch fails. Otherwise every later export
                    // would be refused as already in progress.
                    activity.pendingResult = null
                    activity.pendingData = null
                    result.error("open_document_failed", error.message, null)
                }
            }

            "openDisplaySettings" -> {
                // tryStartActivity takes a preferred intent and a fallback, and its Boolean result
                // is sent back unchanged.
                val opened = activity.tryStartActivity(
                    Intent(Settings.ACTION_DISPLAY_SETTINGS),
                    Intent(Settings.ACTION_SETTINGS),
                )
                result.success(opened)
            }

            "openApplicationSettings" -> {
                val opened = activity.tryStartActivity(
                    Intent(Settings.ACTION_APPLICATION_SETTINGS),
                    Intent(Settings.ACTION_SETTINGS),
                )
                result.success(opened)
            }

            "openStorageSettings" -> {
                // Below Android O both arguments are the general settings screen, so only that
                // screen is attempted.
                val opened = activity.tryStartActivity(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
                    } else {
                        Intent(Settings.ACTION_SETTINGS)
                    },
                    Intent(Settings.ACTION_SETTINGS),
                )
                result.success(opened)
            }

            "openGallery" -> {
                val pickMedia = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ).apply {
                    type = "image/*"
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
                val fallbackView = Intent(Intent.ACTION_VIEW).apply {
                    type = "image/*"
                }
                // If nothing handles the image pick intent, a plain image VIEW intent is tried
                // instead.
                val opened = activity.tryStartActivity(pickMedia, fallbackView)
                result.success(opened)
            }

            "openBatterySaverSettings" -> {
                val opened = activity.tryStartActivity(
                    Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS),
                    Intent(Settings.ACTION_SETTINGS),
                )
                result.success(opened)
            }

            "openAppNotificationSettings" -> {
                // On Android O and later this opens the per-app notification screen, identified by
                // the package extra. Earlier versions open the app details screen. The fallback in
                // both cases is the app details screen.
                val appDetailsIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                        putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                    }
                } else {
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:${activity.packageName}"),
                    )
                }
                val fallbackIntent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${activity.packageName}"),
                )
                val opened = activity.tryStartActivity(appDetailsIntent, fallbackIntent)
                result.success(opened)
            }

            "openExternalUrl" -> {
                // An empty url gives false. Any exception while parsing or launching, such as no
                // app handling the scheme, also gives false rather than a channel error.
                val url = call.argument<String>("url")?.trim().orEmpty()
                if (url.isEmpty()) {
                    result.success(false)
                    return
                }
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    result.success(true)
                } catch (_: Exception) {
                    result.success(false)
                }
            }

            else -> result.notImplemented()
        }
    }
}
