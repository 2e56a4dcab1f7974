/*
 * Puts the export-flag choice in one place: callers pass only a receiver and a filter, and the
 * registration always uses RECEIVER_EXPORTED.
 */
package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

object ReceiverCompat {
    // From API 33 a receiver states whether other apps may reach it; the download manager that
    // sends the completion broadcast is another app, so the receiver is exported.
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) =
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
}
