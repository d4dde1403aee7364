/*
 * Supplies, at each subscription, a one-item Observable of the current time from TimeUtils.
 */
package app.catchup;

import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Supplier;

public final class CatchupSourceSupplier implements Supplier {
  @Override public final Object get() {
    return Observable.just(TimeUtils.getCurrentTime());
  }
}
