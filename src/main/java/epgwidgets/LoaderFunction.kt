package epgwidgets

import com.symerex.client.connect.core.epg.ChannelInfo
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgWithFilterSettings

/**
 * Maps a loaded result for the guide; [kind] picks the use of [target].
 */
class LoaderFunction(val target: Any, val kind: Int) : io.reactivex.rxjava3.functions.Function<Any, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any): Any {
        when (kind) {
            // The loaded channels are kept in the guide's model and become one row each.
            6 -> {
                val model = target as EpgWithFilterSettings
                val loaded = ArrayList(value as List<EpgChannel>)
                model.channels.clear()
                model.channels.addAll(loaded)
                return loaded.map { ChannelInfo(it) }
            }
            else -> throw IllegalStateException("LoaderFunction kind $kind")
        }
    }
}
