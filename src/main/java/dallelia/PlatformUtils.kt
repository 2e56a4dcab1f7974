/*
 * Holds the single step that reports the user's privacy consent to the analytics SDK.
 */
package dallelia

import android.content.Context
import com.umeng.commonsdk.UMConfigure

object PlatformUtils {
    // Called once the user has agreed to the privacy policy: tells the analytics SDK so.
    fun initAnalytics(context: Context) {
        UMConfigure.submitPolicyGrantResult(context.applicationContext, true)
    }
}
