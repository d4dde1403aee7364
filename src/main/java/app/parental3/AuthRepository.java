/*
 * Holds the services used for profile and PIN-based authentication. It reads the active profile
 * from the profile manager and builds a token request from a PIN. That request is deferred until
 * subscription, its HTTP errors are translated, its result is mapped, and the work runs on the IO
 * scheduler.
 */
package app.parental3;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.datasources.DeferredTask;
import com.symerex.client.connect.core.datasources.ResponseMapper;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.util.StringUtils;
import com.symerex.platform.identity.dto.Token;
import com.symerex.platform.identity.rest.AuthManagerServiceApi;

import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleResumeNext;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;

@SuppressWarnings("WeakerAccess")
public final class AuthRepository {
    public final Context context;
    public final CoreAPI coreApi;
    public final AuthManagerServiceApi authApi;
    public final AuthController authController;
    public final ProfileManager profileManager;

    public AuthRepository(final Activity context,
                          final CoreAPI coreApi,
                          final AuthManagerServiceApi authApi,
                          final AuthController authController,
                          final ProfileManager profileManager) {
        this.context = context;
        this.coreApi = coreApi;
        this.authApi = authApi;
        this.authController = authController;
        this.profileManager = profileManager;
    }

    /**
     * Throws IllegalStateException instead of returning a profile id that StringUtils treats as
     * empty.
     */
    public String requireActiveProfileId() {
        final String profileId = profileManager.getActiveProfileId();

        if (StringUtils.isEmpty(profileId)) {
            throw new IllegalStateException("No active profile");
        }

        return profileId;
    }

    public boolean isParentalControlActive() {
        // When there is no active profile this returns false instead of throwing.
        return profileManager.getActiveProfile() != null
            && profileManager.getActiveProfile().account.parental_control_enabled;
    }

    public SingleSubscribeOn refreshToken(final String pin) {
        // SingleDefer builds the request through DeferredTask, using this repository and the PIN,
        // only when subscribed, so each subscription issues its own request; HTTP failures are
        // translated by MobiErrorException for the Token type.
        final io.reactivex.rxjava3.core.Single tokenRequest =
            new io.reactivex.rxjava3.internal.operators.single.SingleDefer<>((io.reactivex.rxjava3.functions.Supplier) new DeferredTask(4, this, pin))
                .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingleRX3(Token.class));
        // ResponseMapper(10) flat-maps the token response into the final Single, and subscribeOn
        // moves the request work onto the IO scheduler.
        return (SingleSubscribeOn) new SingleFlatMap<>(tokenRequest, (io.reactivex.rxjava3.functions.Function) new ResponseMapper(10))
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }
}
