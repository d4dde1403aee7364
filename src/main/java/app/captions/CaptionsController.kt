package app.captions

/**
 * Caption state of the player screen; ready once its deferred setup has run.
 */
class CaptionsController {
    var isReady = false
}
