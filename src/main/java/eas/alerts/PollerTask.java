package eas.alerts;

import rx.functions.Func1;

/** Timer delays of an {@link EasAlertPoller} (kind 0): the first poll at once, then one every poll period. */
public final class PollerTask implements Func1<Long, Long> {
	public final EasAlertPoller poller;
	public final int kind;

	public PollerTask(EasAlertPoller poller, int kind) {
		this.poller = poller;
		this.kind = kind;
	}

	@Override
	public final Long call(Long counter) {
		// pollPeriod is read on every tick, so a restart with a new config value takes effect.
		return counter == 0 ? 0L : poller.pollPeriod;
	}
}
