/*
 * Shows nothing itself: onCreate only queues the hand-over to MainActivity.
 */
package com.ixvilia.battery

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import dallelia.DeferredTask

// The launcher: hands over to MainActivity on the next pass of the main queue.
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // StartTest shows that this kind-0 task starts MainActivity with the launch intent's
        // extras and finishes this activity.
        Handler(Looper.getMainLooper()).post(DeferredTask(this, 0))
    }
}
