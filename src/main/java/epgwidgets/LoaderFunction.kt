package epgwidgets

import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.ChannelInfo
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgWithFilterSettings
import com.symerex.client.connect.core.epg.ProgramEntry

/**
 * Maps a loaded result for the guide; [kind] picks the use of [target].
 */
class LoaderFunction(val target: Any, val kind: Int) : io.reactivex.rxjava3.functions.Function<Any, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any): Any {
        when (kind) {
            // The loaded channels are kept in the guide's model and become one row each. A new row
            // starts as TBA blocks over the guide's window, whose parts the loaded program blocks
            // replace (EpgUtils.computeDiffsByChannel over the model's cachedPrograms); a channel
            // already in the model keeps its row and the programs loaded into it.
            6 -> {
                val model = target as EpgWithFilterSettings
                val loaded = ArrayList(value as List<EpgChannel>)
                model.channels.clear()
                model.channels.addAll(loaded)
                val config = model.loaderConfig
                val tba = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.tba)
                val rows = loaded.map { channel ->
                    model.cachedPrograms.firstOrNull { it.channelId == channel.channelId } ?: ChannelInfo(channel).also { row ->
                        var start = config.startTime
                        while (start < config.startTime + config.windowLength) {
                            row.programs.add(ProgramEntry(start, tba, config.tbaDurationSeconds, row.channelId))
                            start += config.tbaDurationSeconds
                        }
                    }
                }
                model.cachedPrograms.clear()
                model.cachedPrograms.addAll(rows)
                return rows
            }
            else -> throw IllegalStateException("LoaderFunction kind $kind")
        }
    }
}
