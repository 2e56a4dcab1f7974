/*
 * Runs one of several deferred jobs as a Runnable, choosing the job by kind and casting target to
 * the type that job expects; a mismatched pair throws ClassCastException. The jobs written out
 * here are: the splash-to-main hand-off, draining scheduled actions, one step of a serial
 * executor, a font prefetch, webview instance cleanup, and handing off to an ad task runner. The
 * remaining kinds forward target to helper calls. Kinds 2 and 10 schedule themselves again,
 * through the executor or a delayed post, so their work continues over later passes.
 */
package dallelia

import bridge.PendingAction
import io.flutter.plugin.common.BasicMessageChannel

import callbacks.ReplyHandler

import deferred.ActionScheduler

import executors.SerialExecutor

import loader.LoaderTask

import webview.IdentifierCallback
import webview.InstanceManager
import webview.InstanceManagerApi
import webview.TrackedReference

import android.content.Intent

import androidx.core.util.Consumer
import androidx.webkit.WebViewCompat
import androidx.window.area.WindowAreaControllerImpl
import androidx.window.area.WindowAreaPresentationSessionCallback
import androidx.window.area.WindowAreaSessionCallback
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0

import com.adsdk.no.AdTask
import com.adsdk.no.AdTaskRunner
import com.ixvilia.battery.MainActivity
import com.ixvilia.battery.SplashActivity

import io.flutter.plugin.platform.s

class DeferredTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val splashActivity = target as SplashActivity
                // Skipping a finishing splash avoids launching MainActivity twice when the job
                // fires late.
                if (splashActivity.isFinishing) return
                val mainActivityIntent = Intent(splashActivity, MainActivity::class.java)
                // Copying the splash extras lets the data the app was launched with reach
                // MainActivity.
                splashActivity.intent?.extras?.let { mainActivityIntent.putExtras(it) }
                splashActivity.startActivity(mainActivityIntent)
                // Passing zero for both animations makes the switch instant. Calling finish
                // removes the splash from the back stack.
                splashActivity.overridePendingTransition(0, 0)
                splashActivity.finish()
            }
            1 -> {
                val task = target as ActionScheduler
                // The loop checks currentRequest again after each action, so if one sets it the
                // remaining actions wait. Each action is removed only after it has run, which
                // keeps it at the head while it executes.
                while (!task.pendingActions.isEmpty() && task.currentRequest == null) {
                    val deferredAction = task.pendingActions[0] as PendingAction
                    deferredAction.runnable.run()
                    task.pendingActions.removeAt(0)
                }
            }
            2 -> {
                val task = target as SerialExecutor
                val executor = task.executor
                val taskQueue = task.queue
                val isProcessing = task.running
                // The compare-and-set lets only one pass run at a time; a pass that loses returns
                // without doing anything. Each pass runs at most one queued runnable.
                if (isProcessing.compareAndSet(false, true)) {
                    try {
                        val runnable = taskQueue.poll()
                        runnable?.run()
                    } finally {
                        // The flag is released before resubmitting so the next DeferredTask can
                        // claim it. For example, three queued runnables take three passes.
                        isProcessing.set(false)
                        if (!taskQueue.isEmpty()) {
                            executor.execute(DeferredTask(task, 2))
                        }
                    }
                }
            }
            3 -> {
                val task = target as LoaderTask
                task.engineLoader.nativeBridge.prefetchDefaultFontManager()
            }
            4 -> AdTaskRunner.execute(target as AdTask)
            5 -> WebViewCompat.a(target as WebViewCompat.WebViewStartUpCallback)
            6 -> WindowAreaControllerImpl.b(target as WindowAreaPresentationSessionCallback)
            7 -> WindowAreaControllerImpl.a(target as WindowAreaSessionCallback)
            8 -> WindowAreaControllerImpl.RearDisplaySessionConsumer.b(target as WindowAreaControllerImpl.RearDisplaySessionConsumer)
            9 -> ExtensionWindowBackendApi0.a(target as Consumer<*>)
            10 -> {
                val task = target as InstanceManager
                // Once stopped is set, draining stops and no further cleanup is scheduled.
                if (!task.stopped) {
                    // Drain collected references and tell Flutter to drop its strong references
                    while (true) {
                        val ref = task.referenceQueue.poll() as TrackedReference? ?: break
                        // References with no recorded id are skipped, and each id found is removed
                        // from both instance maps.
                        val instanceId = task.referenceIds.remove(ref) ?: continue
                        task.weakInstances.remove(instanceId)
                        task.strongInstances.remove(instanceId)
                        val pigeonApi = task.finalizationListener
                        val callback = IdentifierCallback(instanceId)
                        val pigeonInternalInstanceManagerApi = pigeonApi.api as InstanceManagerApi
                        val codec = InstanceManagerApi.codec.value
                        val messenger = pigeonInternalInstanceManagerApi.messenger
                        // Sends the collected id to Dart so it can drop its strong reference. The
                        // reply is passed to the callback through ReplyHandler.
                        BasicMessageChannel(
                            messenger,
                            "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                            codec,
                            null,
                        ).send(listOf(instanceId), ReplyHandler(callback, 5))
                    }

                    // Scheduling the same cleanup again makes it repeat every cleanupDelay for as
                    // long as the manager is not stopped.
                    task.handler.postDelayed(task.cleanupRunnable, task.cleanupDelay)
                }
            }
            else -> (target as s).g(false)
        }
    }
}
