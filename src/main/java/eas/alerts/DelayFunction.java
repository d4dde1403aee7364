package eas.alerts;

import rx.functions.Func1;

/** Gives the delay before tick number {@code counter} of a timer source. */
public interface DelayFunction extends Func1<Long, Long> {
}
