/*
 * Passes a section stream to FeaturedFragment: each section is merged through applyItemUpdate,
 * errors go to handleLoadError and completion goes to finishLoading. Sections therefore always
 * take the in-place update path, never the rebuild path of loadFeed's own subscriber.
 */
package com.symerex.client.connect.mobile.tablet;

import tilelist.ModuleSection;

import rx.Subscriber;

public final class FeaturedSubscriber extends Subscriber {

    public final FeaturedFragment fragment;

    public FeaturedSubscriber(FeaturedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNext(Object o) {
        ModuleSection moduleSection = (ModuleSection) o;
        FeaturedFragment.applyItemUpdate(fragment, moduleSection);
    }

    @Override
    public final void onError(Throwable error) {
        FeaturedFragment.handleLoadError(fragment, error);
    }

    @Override
    public final void onCompleted() {
        FeaturedFragment.finishLoading(fragment);
    }

}
