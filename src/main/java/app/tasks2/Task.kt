package app.tasks2

// A task that may complete synchronously or asynchronously;
// it must call finish() once it is done.
abstract class Task {
    var completionCallback: Callback2? = null

    interface Callback2 {
        fun onDone()
    }
    // Starts the task; completion is reported through finish()
    abstract fun run()
    /**
     * Checked just before run(); returning true drops the task without running it.
     */
    abstract fun canSkip(): Boolean
    fun finish(){
        // Without an attached callback, finish() does nothing.
        completionCallback?.onDone()
    }
}
