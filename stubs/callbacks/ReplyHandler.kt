// Stand-in for a library's reply adapter (library code not in this project): the Dart side's reply
// reaches the callback handed in.
package callbacks

import io.flutter.plugin.common.BasicMessageChannel
import webview.IdentifierCallback

class ReplyHandler(private val callback: IdentifierCallback, @Suppress("UNUSED_PARAMETER") kind: Int) : BasicMessageChannel.Reply<Any?> {
    override fun reply(reply: Any?) {
        callback.reply = reply
    }
}
