/*
 * Tests DeferredTask's kind 1 and kind 2 on the stub library types, and the webview
 * InstanceManager's cleanup runnable. Each test fills the public state by hand, runs the task or
 * runnable directly instead of posting it, and checks what ran and what was left.
 */
package dallelia

import bridge.PendingAction
import deferred.ActionScheduler
import executors.SerialExecutor
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import webview.FinalizationListener
import webview.InstanceManager
import webview.InstanceManagerApi
import webview.TrackedReference

@RunWith(RobolectricTestRunner::class)
class DeferredTaskTest {
    @Test
    fun pendingActionsRunInOrderWhileNoRequestIsCurrent() {
        val ran = ArrayList<Int>()
        val scheduler = ActionScheduler()
        scheduler.pendingActions.add(PendingAction { ran.add(1) })
        scheduler.pendingActions.add(PendingAction { ran.add(2) })
        // While a request is current, kind 1 runs nothing and leaves the queue as it is.
        scheduler.currentRequest = Any()
        DeferredTask(scheduler, 1).run()
        assertEquals(emptyList<Int>(), ran)
        scheduler.currentRequest = null
        // With no current request, the actions run in the order they were added and the list is
        // emptied.
        DeferredTask(scheduler, 1).run()
        assertEquals(listOf(1, 2), ran)
        assertTrue(scheduler.pendingActions.isEmpty())
    }

    @Test
    fun serialQueueRunsOneTaskAStep() {
        val ran = ArrayList<Int>()
        val steps = ArrayList<Runnable>()
        // The executor only collects what it is handed, so each later step is run by hand.
        val serial = SerialExecutor { steps.add(it) }
        serial.queue.add(Runnable { ran.add(1) })
        serial.queue.add(Runnable { ran.add(2) })
        // While a step is marked running, kind 2 starts nothing.
        serial.running.set(true)
        DeferredTask(serial, 2).run()
        assertEquals(emptyList<Int>(), ran)
        serial.running.set(false)
        // Kind 2 runs the first queued task itself and hands one runnable to the executor for the
        // next.
        DeferredTask(serial, 2).run()
        assertEquals(listOf(1), ran)
        assertEquals(1, steps.size)
        // That step runs task 2 and, with the queue now empty, hands nothing more on, so steps
        // stays at one.
        steps[0].run()
        assertEquals(listOf(1, 2), ran)
        assertEquals(1, steps.size)
    }

    @Test
    fun collectedInstancesAreDroppedAndTheDartSideToldOnlyWhileRunning() {
        val executor = FlutterEngine().dartExecutor
        val sent = ArrayList<Any?>()
        // Records each message the manager sends to the Dart side on the remove channel, and
        // replies so the send completes.
        executor.dartSide.setMessageHandler(
            "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
        ) { message, reply -> sent.add(message); reply(null) }
        val manager = InstanceManager(FinalizationListener(InstanceManagerApi(executor.binaryMessenger)))
        // Each id is entered in all three maps, and its reference is then enqueued as if the
        // instance had been collected.
        for (id in listOf(7L, 8L)) {
            val instance = Any()
            val reference = TrackedReference(instance, manager.referenceQueue)
            manager.referenceIds[reference] = id
            manager.weakInstances[id] = reference
            manager.strongInstances[id] = instance
            reference.enqueue()
        }
        // While stopped, cleanup sends nothing and does not post itself again; the queue is left
        // alone, since the next run still finds both references.
        manager.stopped = true
        manager.cleanupRunnable.run()
        assertEquals(emptyList<Any?>(), sent)
        assertFalse(manager.handler.hasCallbacks(manager.cleanupRunnable))
        manager.stopped = false
        manager.cleanupRunnable.run()
        // Each id is sent as a one-element list; the comparison is by set, because the order the
        // queue gives them in is not checked.
        assertEquals(setOf(listOf(7L), listOf(8L)), sent.toSet())
        assertTrue(manager.referenceIds.isEmpty() && manager.weakInstances.isEmpty() && manager.strongInstances.isEmpty())
        // While running, cleanup posts itself again on the manager's handler.
        assertTrue(manager.handler.hasCallbacks(manager.cleanupRunnable))
    }
}
