package metrics

import performance.PerformanceTask

/** Performance traces of the app's loads. */
object PerformanceTrace {
    /** The guide's channel load. */
    object EpgLoad {
        @JvmStatic
        var task: PerformanceTask? = null

        /** Starts timing a new guide load. */
        @JvmStatic
        fun start() {
            task = PerformanceTask("EpgLoad").apply { recordStart() }
        }
    }
}
