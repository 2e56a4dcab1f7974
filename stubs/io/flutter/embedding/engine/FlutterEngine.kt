// Stand-in for the Flutter engine (the host, not rebuilt): no Dart runs here. Its executor holds two
// linked messengers, the platform's and the Dart side's, so that a caller playing the Dart side
// reaches the channels the app sets up; its plugin registry attaches plugins to the platform's one.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(dartExecutor.binaryMessenger))

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()

        /** The Dart side's end: what it sends reaches the platform's handlers, and back. */
        val dartSide = BinaryMessenger()

        init {
            binaryMessenger.peer = dartSide
            dartSide.peer = binaryMessenger
        }
    }

    class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
        val attached = ArrayList<FlutterPlugin>()

        /**
         * Adding a plugin whose class is already attached attaches it a second time in this stub,
         * while Flutter's registry skips it.
         */
        fun add(plugin: FlutterPlugin) {
            attached.add(plugin)
            plugin.onAttachedToEngine(binding)
        }

        fun removeAll() {
            attached.forEach { it.onDetachedFromEngine(binding) }
            attached.clear()
        }
    }
}
