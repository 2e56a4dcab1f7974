// Stand-in for the analytics SDK's configuration entry point (a service, not rebuilt): it keeps the
// user's answer to the privacy policy and sends nothing.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    var policyGranted = false
        private set

    fun submitPolicyGrantResult(context: Context, granted: Boolean) {
        policyGranted = granted
    }
}
