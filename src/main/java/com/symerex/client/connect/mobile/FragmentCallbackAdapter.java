/*
 * Passes proceed() on to the fragment's host activity, which must implement StartupStep;
 * requireActivity throws when the fragment is not attached.
 */
package com.symerex.client.connect.mobile;

import com.symerex.client.connect.core.StartupStep;

public final class FragmentCallbackAdapter implements StartupStep {
    public final SplashFragment fragment;

    public FragmentCallbackAdapter(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void proceed() {
        ((StartupStep) fragment.requireActivity()).proceed();
    }
}
