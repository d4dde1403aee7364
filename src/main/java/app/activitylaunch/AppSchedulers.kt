package app.activitylaunch

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The app's schedulers: rx io and computation pools, and results reported on the main thread.
 */
class AppSchedulers : RxSchedulers {
  override fun ioScheduler(): Scheduler = Schedulers.io()

  override fun computationScheduler(): Scheduler = Schedulers.computation()

  override fun reporter(): Scheduler = AndroidSchedulers.mainThread()
}
