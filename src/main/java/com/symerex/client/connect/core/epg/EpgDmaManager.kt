package com.symerex.client.connect.core.epg

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.location.IpLocationManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.AppPreferences

/**
 * Chooses the designated market area (DMA) whose lineup the guide shows: the home market of the
 * profile, or the local market found from the device's IP location. In the default mode the home
 * market is used while the user is in home and the local one otherwise.
 */
class EpgDmaManager(
    private val ipLocationManager: IpLocationManager,
    val profileManager: ProfileManager,
    private val sharedPrefsManager: AppPreferences
) {
    enum class EpgDmaMode {
        Default, HomeLineUp, LocalLineUp
    }

    /** A move between the home market (in market, IM) and any other (out of market, OOM). */
    enum class EpgDmaSwitch {
        NONE, IM_TO_OOM, OOM_TO_IM
    }

    /** Whether the guide screen is showing, kept in the back stack, or gone. */
    enum class EpgState {
        Active, BackStack, Inactive
    }

    var dmaMode = EpgDmaMode.Default

    var state = EpgState.Inactive
        private set

    /** The last move between markets that refresh or getDmaSwitch found. */
    var currentDma = EpgDmaSwitch.NONE
        private set

    private var inMarket: Boolean? = null

    private val homeRegion: String?
        get() = profileManager.activeProfileRegion

    private val localRegion: String?
        get() = ipLocationManager.dmaProvider.regionId ?: homeRegion

    /** Channels are checked against the market regions whenever the local market is shown. */
    val filterChannels: Boolean
        get() = getCurrentEpgDmaMode() == EpgDmaMode.LocalLineUp

    fun setState(state: EpgState) {
        this.state = state
        if (state == EpgState.Active) refresh()
    }

    fun setEpgState(state: EpgState) = setState(state)

    fun resetMode() {
        dmaMode = EpgDmaMode.Default
    }

    /** The mode in effect: Default resolves to the home or the local lineup. */
    fun getCurrentEpgDmaMode(): EpgDmaMode = when (dmaMode) {
        EpgDmaMode.Default -> if (profileManager.isUserInHome) EpgDmaMode.HomeLineUp else EpgDmaMode.LocalLineUp
        else -> dmaMode
    }

    /** The region id of the market shown. */
    fun getDma(): String? =
        if (getCurrentEpgDmaMode() == EpgDmaMode.LocalLineUp) localRegion else homeRegion

    fun getDmaId(): String? = getDma()

    fun getRegionId(): String? = getDma()

    fun getTarget(): String? = getDma()

    /**
     * The national region (whose channels every guide holds, as EpgRepository.regionIds) and the profile's regions,
     * with the home region swapped for the local one when that is shown.
     */
    fun getActiveRegions(): List<String> {
        val regions = profileManager.sortedUserRegion.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        if (!regions.contains("national")) regions.add("national")
        val dma = getDma()
        val home = homeRegion
        if (dma != null && dma != home) {
            regions.remove(home)
            if (!regions.contains(dma)) regions.add(dma)
        }
        return regions.sorted()
    }

    /** getActiveRegions as the comma-separated "regions" request parameter. */
    fun getRegions(): String = getActiveRegions().joinToString(",")

    /** Re-reads the user's location and records a move between markets, if any. */
    fun refresh() {
        val nowInMarket = profileManager.isUserInHome
        val before = inMarket
        inMarket = nowInMarket
        if (before != null && before != nowInMarket) {
            currentDma = if (nowInMarket) EpgDmaSwitch.OOM_TO_IM else EpgDmaSwitch.IM_TO_OOM
        }
    }

    /** The move that a newly located market region causes; NONE when the market did not change. */
    fun getDmaSwitch(dma: String?): EpgDmaSwitch {
        val nowInMarket = dma == null || dma == homeRegion
        val before = inMarket
        inMarket = nowInMarket
        if (before == null || before == nowInMarket) return EpgDmaSwitch.NONE
        currentDma = if (nowInMarket) EpgDmaSwitch.OOM_TO_IM else EpgDmaSwitch.IM_TO_OOM
        return currentDma
    }

    /**
     * Content without a channel is available everywhere; content on a channel only when the
     * channel is in the lineup of the market shown. Answers are kept per channel in [cache].
     */
    @JvmOverloads
    fun isInDma(content: ContentData, cache: MutableMap<String, Boolean>? = null): Boolean {
        val channelId = content.getChannelId()
        if (channelId.isNullOrEmpty()) return true
        cache?.get(channelId)?.let { return it }
        val epg = (AppManager.appDependencies as ConnectComponentImpl).getEpgManager()
        val found = epg.getChannel(channelId, getCurrentEpgDmaMode()) != null
        cache?.put(channelId, found)
        return found
    }

    companion object {
        @JvmStatic
        fun isInDma(manager: EpgDmaManager, content: ContentData): Boolean = manager.isInDma(content)
    }
}
