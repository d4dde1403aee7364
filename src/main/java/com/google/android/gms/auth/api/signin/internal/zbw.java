/*
 * Loader callbacks for SignInHubActivity. They create a zbc loader given all GoogleApiClient
 * instances, and when it finishes they set the activity result from SignInHubActivity.zba and zbb
 * and close the activity.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

import androidx.loader.app.LoaderManager;

final class zbw implements LoaderManager.LoaderCallbacks<Void> {
    public zbw(SignInHubActivity signInHubActivity, zbv marker) {
        this.zba = signInHubActivity;
    }

    final SignInHubActivity zba;

    @Override
    public final Loader<Void> onCreateLoader(int i, Bundle bundle) {
        return new zbc(this.zba, GoogleApiClient.getAllClients());
    }

    @Override
    public final void onLoadFinished(Loader<Void> loader, Void ignored) {
        // The result is set before finish so that it is delivered when the activity closes.
        this.zba.setResult(SignInHubActivity.zba(this.zba), SignInHubActivity.zbb(this.zba));
        this.zba.finish();
    }

    @Override
    public final void onLoaderReset(Loader<Void> loader) {
    }
}
