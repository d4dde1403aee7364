/*
 * An RxJava 3 Consumer whose action code picks one of two effects. Code 0 stores the received
 * Disposable as the repository's update subscription. Any other code applies the received channel
 * selection to the view model's data source. The target must be the matching subtype, or the cast
 * throws.
 */
package com.symerex.client.connect.core.epg;

public final class EpgResultConsumer implements io.reactivex.rxjava3.functions.Consumer {
    public final int action;
    public final EpgDataSource target;

    public EpgResultConsumer(EpgDataSource target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        int i = this.action;
        EpgDataSource epgDataSource = this.target;
        switch (i) {
            case 0:
                ((EpgRepository) epgDataSource).updateSubscription = (io.reactivex.rxjava3.disposables.Disposable) obj;
                return;
            default:
                ((EpgViewModel) epgDataSource).dataSource.applySelection((ChannelSelection) obj);
                return;
        }
    }
}
