/*
 * Handles broadcasts in one of two modes fixed at construction, acting through the owning
 * MainActivity. MODE_BATTERY forwards battery-change intents to the activity's event sink. Any
 * other mode treats the broadcast as a finished download and checks, in order, that the id
 * matches, the download succeeded, the file exists and installs are permitted. It then hands the
 * file to the package installer through a FileProvider URI. Each failed check stops processing;
 * most show a toast, while a missing file reference stops silently.
 */
package dallelia

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.core.content.FileProvider

import com.ixvilia.battery.MainActivity

class DownloadReceiver : BroadcastReceiver {
    constructor(activity: MainActivity, mode: Int) {
        this.activity = activity
        this.mode = mode
    }

    private val activity: MainActivity
    private val mode: Int

    override fun onReceive(context: Context, intent: Intent) {
        when (mode) {
            // Other actions are ignored, and nothing is sent if eventSink is null.
            MODE_BATTERY -> if (Intent.ACTION_BATTERY_CHANGED == intent.action) {
                activity.eventSink?.success(MainActivity.buildBatteryInfo(intent))
            }
            else -> {
                // Broadcasts for any download other than the activity's current one are ignored. A
                // broadcast with no id reads as -1.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                if (downloadId != activity.downloadId) return
                val downloadManager =
                    activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val query = DownloadManager.Query().setFilterById(downloadId)
                downloadManager.query(query).use { cursor ->
                    val succeeded = if (!cursor.moveToFirst()) false else run {
                        val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        if (statusIndex < 0) false else cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL
                    }
                    if (!succeeded) {
                        Toast.makeText(context, "更新包下载失败，请稍后重试", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // A null file returns without any message.
                val file = activity.apkFile ?: return
                if (!file.exists()) {
                    Toast.makeText(activity, "更新包不存在，请重新下载", Toast.LENGTH_SHORT).show()
                    return
                }
                // On Android O and later, if the user has not allowed installs from this app, the
                // settings screen is opened and processing stops. Nothing here retries the install
                // once permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val canInstallPackages = activity.packageManager.canRequestPackageInstalls()
                    if (!canInstallPackages) {
                        val permissionIntent = Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${activity.packageName}"),
                        ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                        Toast.makeText(
                            activity,
                            "请允许安装未知来源应用后继续更新",
                            Toast.LENGTH_LONG,
                        ).show()
                        activity.startActivity(permissionIntent)
                        return
                    }
                }
                // The authority string must match a FileProvider declared for this app, or
                // getUriForFile throws.
                val uri = FileProvider.getUriForFile(
                    activity,
                    "com.ixvilia.battery.update.fileprovider",
                    file,
                )
                val installIntent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/vnd.android.package-archive")
                    // FLAG_ACTIVITY_NEW_TASK lets the installer start from a receiver, and
                    // FLAG_GRANT_READ_URI_PERMISSION lets it read the content URI.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                activity.startActivity(installIntent)
            }
        }
    }

    companion object {
        private const val MODE_BATTERY = 0
    }
}
