package app.activitylaunch

import io.reactivex.rxjava3.core.Scheduler
import dispatch.Dispatcher

/**
 * Supplies the scheduler and dispatcher used for background work.
 */
interface SchedulerProvider {
  fun scheduler() : Scheduler
  fun dispatcher(): Dispatcher
}
