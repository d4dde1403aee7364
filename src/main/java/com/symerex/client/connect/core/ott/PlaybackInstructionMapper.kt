/*
 * Builds the handler's launch tables from playback instructions. The bundled asset instructions
 * are merged with the remote ones, and on a shared key the remote entry wins: assets {a, b} plus
 * remote {b, c} keep a from assets and b and c from remote. For each provider, the first
 * instruction whose deviceType contains the handler's currentDeviceType supplies its media class
 * and intent. The remote map is returned unchanged.
 */
package com.symerex.client.connect.core.ott

import com.symerex.client.rest.data.OTTDeeplinkInstruction
import com.symerex.client.rest.data.OTTIntent
import com.symerex.client.rest.data.OTTPlaybackInstructions

import io.reactivex.rxjava3.functions.Function

import java.util.LinkedHashMap

class PlaybackInstructionMapper(private val handler: OTTDeeplinkHandler) :
    Function<Map<String, OTTPlaybackInstructions>, Map<String, OTTPlaybackInstructions>> {
        override fun apply(remoteOTTInstructions: Map<String, OTTPlaybackInstructions>): Map<String, OTTPlaybackInstructions> {
            val mediaClasses = LinkedHashMap<String, String>()
            val intents = LinkedHashMap<String, OTTIntent>()
            return (if (remoteOTTInstructions.isEmpty()) OTTDeeplinkHandler.loadPlaybackInstructionsFromAssets() else {
                OTTDeeplinkHandler.loadPlaybackInstructionsFromAssets() +
                        remoteOTTInstructions
            }).map { playback ->
                playback.value?.playbackInstruction?.filter {
                    it.deviceType.contains(handler.currentDeviceType)
                }?.takeIf(
                    List<OTTDeeplinkInstruction>::isNotEmpty
                )?.first()?.let {
                    playback.key to it
                }
            }.filterNotNull().onEach { (key, deeplinkInstruction) ->
                mediaClasses[key] = deeplinkInstruction.mediaClass
                intents[key] = deeplinkInstruction.intent
                // The same two maps are assigned again on every entry. If no entry survives the
                // filtering, nothing is assigned and the handler keeps its previous maps.
                handler.mediaClasses = mediaClasses
                handler.intents = intents
            }.takeIf {
                // instructionsReady is set only when both maps are non-empty. Otherwise it keeps
                // its previous value.
                handler.mediaClasses.isNotEmpty() && handler.intents.isNotEmpty()
            }?.let {
                handler.instructionsReady = true
            }.let {
                // The unmerged remote input is returned. The only shown caller discards the result
                // through ignoreElement.
                remoteOTTInstructions
            }
        }
    }
