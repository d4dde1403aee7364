package app.activitylaunch

import io.reactivex.rxjava3.internal.schedulers.d_2
import dispatch.Dispatcher

/**
 * Supplies the scheduler and dispatcher used for background work.
 */
interface SchedulerProvider {
  fun scheduler() : d_2
  fun dispatcher(): Dispatcher
}
