/*
 * Declares three accessors, each returning an rx.Scheduler, for io, computation and reporter work.
 */
package app.activitylaunch

import rx.Scheduler

interface RxSchedulers {
  fun ioScheduler(): Scheduler
  fun computationScheduler(): Scheduler
  fun reporter() : Scheduler
}
