package eas.alerts;

import android.os.Looper;

import androidx.media3.exoplayer.c0_2;

import com.symerex.client.connect.core.eas.rest.Alert;
import com.symerex.client.connect.core.eas.rest.EAS;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.connect.core.util.rx.PeriodicSource;
import com.symerex.client.util.StringUtils;

import rx.functions.Func1;

import rx.plugins.RxJavaHooks;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.EmptyCompletableObserver;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Completable;

import rx.Scheduler;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Base class that polls EAS alerts for a FIPS code on a timer while the EAS feature flag is on.
 */
public abstract class EasAlertPoller {
	public final io.reactivex.rxjava3.core.Observable alerts;
	public final EAS eas;
	public final ProfileManager profileManager;
	public final ClientConfig clientConfig;
	public long pollPeriod;
	public EmptyCompletableObserver pollSubscription;

	/**
	 * The timer runs on the io scheduler, and output is observed on that scheduler too.
	 */
	public EasAlertPoller(EAS easService, ClientConfig clientConfig, ProfileManager profileManager) {
		Scheduler scheduler = Schedulers.io();
		PollerTask pollAlerts = new PollerTask(this, 0);
		Observable.OnSubscribe pollTimer = new PeriodicSource(TimeUnit.SECONDS, scheduler, pollAlerts);
		// A registered creation hook may wrap the timer source.
		Func1 createHook = RxJavaHooks.getOnObservableCreate();
		// Built once here, so every start of polling reuses the same timer source.
		this.alerts = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
				Observable.unsafeCreate(createHook != null ? (Observable.OnSubscribe) createHook.call(pollTimer) : pollTimer).subscribeOn(scheduler));
		this.eas = easService;
		this.clientConfig = clientConfig;
		this.profileManager = profileManager;
	}

	/**
	 * Returns the completable for an alert and the FIPS code it was fetched for.
	 *
	 * @param alertFipsCode FIPS code the alert was fetched for
	 */
	public abstract Completable fetchAlerts(Alert eas, String alertFipsCode);

	/**
	 * Returns the source that the alert poll is chained after.
	 */
	public abstract Completable createPollSource();

	/**
	 * Starts polling for alerts using {@link #createPollSource()}. Must be called on the main
	 * thread. Does nothing if the EAS feature flag is off.
	 *
	 * @param fipscode required, client application location
	 */
	public final synchronized void startPolling(String fipscode) {
		// Checked before the thread and flag checks, so an empty code fails even when the flag is
		// off.
		if (StringUtils.isEmpty(fipscode)) {
			throw new IllegalArgumentException("fipscode required to poll alerts");
		}
		// Runs only on the main thread; any other thread gets an AssertionError.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			throw new AssertionError("Must call on main thread");
		}

		// With the flag off, nothing is stopped, so a poll already running keeps running.
		if (!FeatureFlags.INSTANCE.getEnableEAS()) {
			EventHub.getInstance().debug("EASAlertListener", "per feature flag, NOT listening to EAS alerts");
			return;
		}
		EventHub.getInstance().debug("EASAlertListener", "per feature flag, listening to EAS alerts");

		// clear any pending polls
		stopPolling();

		// Read again on every start, so a changed config value is picked up by the next start; the
		// key names it in seconds.
		pollPeriod = clientConfig.getInt("eas_default_poll_period_secs");

		// Alert polling starts only after the source from createPollSource completes.
		Completable alertPoll = createPollSource()
				.andThen(alerts)
				.flatMapCompletable(new ActionFunction(0, this, fipscode))
				.doOnError(new c0_2(2));

		// SwitchRunnable(0) logs when the poll is disposed, including through stopPolling.
		pollSubscription = (EmptyCompletableObserver) alertPoll.doOnDispose(new SwitchRunnable(0))
				.subscribe();
	}

	/**
	 * Stops polling for alerts.
	 */
	public synchronized void stopPolling() {
		// Safe to call repeatedly; after the first call the field is null and nothing happens.
		if (pollSubscription != null) {
			DisposableHelper.dispose(pollSubscription);
			pollSubscription = null;
		}
	}

}
