// Stand-in for a library's serial executor (library code not in this project): its queue, the
// executor that runs each step, and whether a step is running.
package executors

import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class SerialExecutor(val executor: Executor) {
    val queue = ArrayDeque<Runnable>()
    val running = AtomicBoolean(false)
}
