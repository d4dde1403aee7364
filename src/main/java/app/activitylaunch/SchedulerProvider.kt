package app.activitylaunch

import io.reactivex.rxjava3.core.Scheduler

/**
 * Supplies the schedulers used for background work and for the main thread.
 */
interface SchedulerProvider {
  fun io() : Scheduler
  fun mainThread(): Scheduler
}
