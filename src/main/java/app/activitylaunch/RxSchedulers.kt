package app.activitylaunch

import rx.q_2
import reporting.Reporter

/**
 * Groups IO and computation schedulers with the reporter.
 */
interface RxSchedulers {
  fun ioScheduler(): q_2
  fun computationScheduler(): q_2
  fun reporter() : Reporter
}
