// Stand-in for the Flutter engine's loader (the host, not rebuilt): the font prefetch is only noted.
package loader

class LoaderTask(val engineLoader: EngineLoader)

class EngineLoader(val nativeBridge: NativeBridge)

class NativeBridge {
    var fontManagerPrefetched = false

    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }
}
