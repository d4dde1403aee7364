/*
 * Function0 that restarts the login-status UI sequence on its controller. It disposes any live
 * uiSequenceSubscription, subscribes again to the network config's loadedSubject on the main
 * thread with a DispatchAdapter of kind 6, and clears uiSequenceRunning. It then pops navigation
 * back to the callback fragment's class, and returns null.
 */
package com.symerex.client.connect.tv;

import app.connect.component.ConnectComponentImpl;
import app.mainmenu.TvBaseFragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.DispatchAdapter;

import io.reactivex.rxjava3.disposables.Disposable;

import kotlin.jvm.functions.Function0;

public final class ReconnectAction
        implements Function0 {
    public final LoginStatusChangeController owner;
    public final TvBaseFragment callback;

    public ReconnectAction(LoginStatusChangeController loginStatusChangeController, TvBaseFragment tvBaseFragment) {
        this.owner = loginStatusChangeController;
        this.callback = tvBaseFragment;
    }

    @Override
    public final Object invoke() {
        TvBaseFragment tvBaseFragment;
        Class cls;
        LoginStatusChangeController loginStatusChangeController = this.owner;
        Disposable disposable = loginStatusChangeController.uiSequenceSubscription;
        // Disposing first ensures only one subscription ever delivers to the controller; a null or
        // already disposed one needs nothing.
        if (!(disposable == null || disposable.isDisposed())) {
            loginStatusChangeController.uiSequenceSubscription.dispose();
        }
        // Emissions are delivered on the Android main thread, so the adapter can touch UI state.
        loginStatusChangeController.uiSequenceSubscription = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().loadedSubject.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new DispatchAdapter(loginStatusChangeController, 6));
        loginStatusChangeController.uiSequenceRunning = false;
        tvBaseFragment = this.callback;
        // With no callback fragment the navigation stack is left as it is.
        if (tvBaseFragment != null) {
            cls = tvBaseFragment.getClass();
            ((FragmentNavigator) loginStatusChangeController.navigator).popToFragmentOfClass(cls);
        }
        return null;
    }
}
