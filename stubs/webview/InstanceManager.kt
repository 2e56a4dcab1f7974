// Stand-in for the webview plugin's instance manager (library code not in this project): the
// tables of instances by identifier, the queue of collected references and the cleanup schedule.
package webview

import android.os.Handler
import android.os.Looper
import dallelia.DeferredTask
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class InstanceManager(val finalizationListener: FinalizationListener) {
    var stopped = false
    val referenceQueue = ReferenceQueue<Any>()
    val referenceIds = HashMap<TrackedReference, Long>()
    val weakInstances = HashMap<Long, TrackedReference>()
    val strongInstances = HashMap<Long, Any>()
    val handler = Handler(Looper.getMainLooper())
    val cleanupRunnable = DeferredTask(this, 10)
    val cleanupDelay = 3000L
}

class TrackedReference(instance: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(instance, queue)

class FinalizationListener(val api: Any)

class InstanceManagerApi(val messenger: BinaryMessenger) {
    companion object {
        val codec: Lazy<MessageCodec<Any?>> = lazy { StandardMessageCodec }
    }
}

/** Keeps the Dart side's reply to the removal of [identifier]. */
class IdentifierCallback(val identifier: Long) {
    var reply: Any? = null
}
