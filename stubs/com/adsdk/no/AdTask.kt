// Stand-in for an ad library's task runner (an ad service, not rebuilt): it runs the task handed in.
package com.adsdk.no

fun interface AdTask {
    fun run()
}

object AdTaskRunner {
    fun execute(task: AdTask) = task.run()
}
