/*
 * Ties the stream's lifetime to a receiver registered on MainActivity. onListen fills the
 * activity's eventSink and batteryReceiver fields, and onCancel unregisters the receiver and
 * clears both. The receiver pushes events through the sink that is stored there.
 */
package events

import android.content.Intent
import android.content.IntentFilter
import com.ixvilia.battery.MainActivity
import dallelia.DownloadReceiver
import io.flutter.plugin.common.EventChannel

// The battery event channel's stream handler: while the Dart side listens, every battery broadcast
// reaches it through the activity's battery receiver. The app has one stream, kind 1.
class BatteryStreamHandler(private val activity: MainActivity, val kind: Int) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        // The sink is stored before registering, because the sticky battery broadcast can reach
        // the new receiver right after registration.
        activity.eventSink = events
        // The tests show this kind-0 receiver turning level 9 of scale 10 with status full into
        // {level: 90, state: "full"}.
        val receiver = DownloadReceiver(activity, 0)
        activity.batteryReceiver = receiver
        activity.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun onCancel(arguments: Any?) {
        // unregisterReceiver throws for a receiver that is not registered, so it runs only when
        // one is stored.
        activity.batteryReceiver?.let { activity.unregisterReceiver(it) }
        activity.batteryReceiver = null
        activity.eventSink = null
    }
}
