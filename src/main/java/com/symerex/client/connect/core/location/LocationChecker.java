/*
 * Runs a one-shot user location check for an activity and reports success or failure through the
 * caller's callback. The Rx steps run in order: first the cached last-known fix. If there is none
 * and fallback is allowed, a settings check follows, then a second cached read, and finally live
 * updates bounded by a 25-second timer. Any fix found goes to processLocation, which picks a
 * pipeline by mode: detection maps the fix to a LocationState and a status, and status update runs
 * the geofence test. The helper funcs read and write this object's public fields (manager,
 * provider, listener, subscriptions, callback), so one checker carries one request at a time.
 */
package com.symerex.client.connect.core.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import androidx.media3.exoplayer.CloseAction;

import app.dialog.SimpleAlertDialog;
import app.connect.component.ConnectComponentImpl;
import app.callback.CallbackDispatcher;
import app.callback.InfoLoaderFunc;
import app.ui.PermissionDialog;
import app.errors.ErrorCodeBuilder;
import app.location.LocationState;
import app.localization.LocalizedStrings;
import app.flags.FeatureOverrides;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.browse.LocationEvent;
import com.symerex.client.util.StringUtils;

import epg.ContentWindowMapper;
import epg.LocationMapper;

import java.lang.ref.WeakReference;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;

public final class LocationChecker {
    /** Read by the location funcs; no value of it is used. */
    public static final int defaultValue = 0;

    /**
     * Selects the pipeline in processLocation. Any value other than LOCATION_DETECTION, including
     * null, takes the geofence path.
     */
    public enum LOCATION_MODE {
        LOCATION_DETECTION,
        STATUS_UPDATE
    }

    public final Context context;
    /**
     * Wraps the caller's callback and is reset to null when the request finishes.
     * LocationResultFunc reads isFallbackAllowed from it, so it must be set while a check runs.
     */
    public LocationCallback callback;

    /**
     * Reset to false by clearLocationSubscriptions and by LocationResultFunc after the settings
     * check.
     */
    public boolean isChecking = false;
    /**
     * Replaced only through setCurrentLocation, so it keeps the last non-null state.
     */
    public LocationState currentLocation = null;
    public LOCATION_MODE mode;
    /**
     * Provider name read by both the cached-fix subscriber and the live-update subscriber.
     */
    public String provider;
    public LocationManager locationManager;
    /**
     * Created by LocationUpdateSubscriber and removed from the manager by stopLocationUpdates.
     */
    public SingleLocationListener locationListener;
    public PermissionDialog progressDialog;
    /**
     * Holds the whole check chain; unsubscribing it cancels a running check.
     */
    public Subscription locationSubscription;
    /**
     * The 25-second timer that bounds the wait for live updates.
     */
    public Subscription expirySubscription;
    /**
     * Weak, so a pending check does not keep the activity from being garbage collected.
     */
    public WeakReference<Activity> activityRef;

    /**
     * When true, the next getLastLocation emits null once and clears the flag, which sends the
     * chain past the cached fix.
     */
    public boolean pendingSingleFix = false;

    public LocationChecker(Context context) {
        this.context = context;
    }

    /**
     * A null activity fails at once with isFinalFailure true. A TV device succeeds without any
     * lookup.
     */
    public void checkUserLocation(Activity activity, LocationCallback resultCallback, LOCATION_MODE mode_type) {
        if (activity == null) {
            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "User Location Check. Activity null! Fail");
            resultCallback.onFailure(true);
            return;
        } else if (AppManager.isTv()) {
            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "User Location Check. TV Device! Return Success");
            resultCallback.onSuccess();
            return;
        }
        Boolean detectionOverride = Boolean.TRUE;
        FeatureOverrides.getBooleanPref(R.string.pref_config_location_detection_override);
        if (detectionOverride == null) {
            Boolean locationOverride = Boolean.FALSE;
            FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
            if (locationOverride == null) {
                resultCallback.onSuccess();
                return;
            }
            // A check already in flight is cancelled, and its callback is failed with false,
            // before the callback field is replaced. This way the earlier caller still gets one
            // answer. Failing it through its wrapper also resets both fields to null.
            if (this.locationSubscription != null) {
                this.locationSubscription.unsubscribe();
                if (this.callback != null) {
                    EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Old Location Request! Return Failure for it.");
                    this.callback.onFailure(false);
                }
            }
            this.activityRef = new WeakReference<>(activity);
            this.mode = mode_type;
            // The wrapper clears callback and locationSubscription before forwarding, so the next
            // call no longer sees a finished request as in flight.
            this.callback = new LocationCallback() {

                @Override
                public void onSuccess() {
                    EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Callback onSuccess");
                    LocationChecker.this.callback = null;
                    LocationChecker.this.locationSubscription = null;
                    resultCallback.onSuccess();
                }

                @Override
                public void onFailure(boolean isFinalFailure) {
                    EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Callback onFailure");
                    LocationChecker.this.callback = null;
                    LocationChecker.this.locationSubscription = null;
                    resultCallback.onFailure(isFinalFailure);
                }

                @Override
                public boolean isFallbackAllowed() {
                    return resultCallback.isFallbackAllowed();
                }
            };
            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "initialize and start acquiring location");
            // The system service is looked up once and then reused by later checks and by the
            // update subscriber.
            if (this.locationManager == null) {
                this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            }
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            // Asks for coarse accuracy at medium power. Passing false lets a disabled provider be
            // chosen, and an empty result falls back to GPS.
            this.provider = this.locationManager.getBestProvider(criteria, false);
            if (StringUtils.isEmpty(this.provider)) {
                EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Got empty provider! Setting default GPS provider");
                this.provider = LocationManager.GPS_PROVIDER;
            }
            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Set location provider to - " + this.provider);
            startLocationCheck();
            return;
        }
        ((ConnectComponentImpl) AppManager.appDependencies).getLocationProvider();
        FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
        resultCallback.onSuccess();
    }

    public void startLocationCheck() {
        EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "User Location Check initiated.");
        // Stored so that a newer check or clearLocationSubscriptions can cancel it. The final
        // status reaches LocationStatusSubscriber on the main thread.
        this.locationSubscription = getLastLocation().flatMap(new LocationResultFunc(this, 0)).map(new InfoLoaderFunc(this, 1)).observeOn(AndroidSchedulers.mainThread()).subscribe(new LocationStatusSubscriber(this));
    }

    /**
     * Cancels everything a check started: the dialog, the chain, the listener and the expiry
     * timer. The callback is not notified here.
     */
    public void clearLocationSubscriptions() {
        EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Clearing out Location related subscription.");
        isChecking = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
            locationSubscription = null;
        }
        stopLocationUpdates();
    }

    @SuppressLint("MissingPermission")
    public Single<Location> getLastLocation() {
        // A pending single fix skips the cache exactly once, so the chain behaves as if no fix
        // were cached.
        if (pendingSingleFix) {
            pendingSingleFix = false;
            return Single.create(new NullSuccessAction());
        }

        EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Trying Last known Location from Location Manager");
        return Single.create(new LastKnownLocationSubscriber(this));
    }

    /**
     * Leaves the manager alone when no listener was registered; the expiry timer is cancelled
     * either way.
     */
    public void stopLocationUpdates() {
        EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Cancel Location Refresh Expiry Subscription");
        if (!(this.locationManager == null || this.locationListener == null)) {
            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "removeLocationUpdates");
            this.locationManager.removeUpdates(this.locationListener);
        }
        if (this.expirySubscription != null) {
            this.expirySubscription.unsubscribe();
            this.expirySubscription = null;
        }
    }

    public Single<LOCATION_PERMISSION_STATUS> checkLocationSettings() {
        EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Checking Location Settings");
        // The requester emits a Boolean that LocationResultFunc type 1 turns into a status: true
        // retries the cached fix, and false gives LOCATION_SERVICES_NOT_ENABLED.
        return Single.create(new LocationSettingsRequester(this)).flatMap(new LocationResultFunc(this, 1));
    }

    public Single<LOCATION_PERMISSION_STATUS> processLocation(Location location) {
        // A null fix is mapped to a status rather than an error, so a missing fix ends the chain
        // as NO_LOCATION_AVAILABLE.
        if (location == null) {
            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Location is null! return NO_LOCATION_AVAILABLE status.");
            return Single.just(LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE);
        }
        FeatureOverrides.LocationConfig.checkLocationOverride();
        Boolean overrideFlag = Boolean.TRUE;
        if (overrideFlag == null) {
            FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
            if (overrideFlag == null) {
                FeatureOverrides.LocationConfig.checkOverrideZipCode();
                if (StringUtils.isEmpty(null)) {
                    FeatureOverrides.LocationConfig.checkLocationOverride();
                    if (overrideFlag.equals(null)) {
                        FeatureOverrides.checkKeyPresent(R.string.pref_config_location_latitude);
                    }
                    if (StringUtils.isNotEmpty(null)) {
                        FeatureOverrides.LocationConfig.checkLocationOverride();
                        if (overrideFlag.equals(null)) {
                            FeatureOverrides.checkKeyPresent(R.string.pref_config_location_longitude);
                        }
                        if (StringUtils.isNotEmpty(null)) {
                            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "LMAO Override Location - Lat/Long set!");
                            FeatureOverrides.LocationConfig.checkLocationOverride();
                            if (overrideFlag.equals(null)) {
                                FeatureOverrides.checkKeyPresent(R.string.pref_config_location_latitude);
                            }
                            location.setLatitude(Double.parseDouble(null));
                            FeatureOverrides.LocationConfig.checkLocationOverride();
                            if (overrideFlag.equals(null)) {
                                FeatureOverrides.checkKeyPresent(R.string.pref_config_location_longitude);
                            }
                            location.setLongitude(Double.parseDouble(null));
                        }
                    }
                }
            }
        }
        // Detection mode maps the fix to a LocationState and then to a status through
        // LocationStatusFunc type 0. Any other mode, including an unset one, runs the polygon
        // geofence check.
        if (LOCATION_MODE.LOCATION_DETECTION == this.mode) {
            return Single.just(location).flatMap(new ContentWindowMapper(this, 1)).flatMap(new LocationStatusFunc(this, 0));
        }
        return Single.just(location).flatMap(new LocationMapper(this, 1)).flatMap(new GeoFenceCheckFunc(this, location));
    }

    public void setCurrentLocation(LocationState locationInfo) {
        // Null is ignored, so an earlier location survives a failed lookup.
        if (locationInfo != null) {
            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Current Location Set");
            this.currentLocation = locationInfo;
        }
    }

    /**
     * Title and message are the same localized text for every status; only the LOC subcode
     * changes. NO_ADDRESS_FOUND gives 2, LOCATION_SERVICES_NOT_ENABLED gives 3, and any other
     * status gives 1.
     */
    public void showLocationError(LOCATION_PERMISSION_STATUS status) {
        int subcode;
        LocalizedStrings localisationSupport = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
        String title = localisationSupport.getResolvedString(R.string.no_location_generic_title);
        String message = localisationSupport.getResolvedString(R.string.no_location_generic_message);
        // Error subcode shown with the "LOC" code
        switch (status) {
            case NO_ADDRESS_FOUND:
                subcode = 2;
                break;
            case LOCATION_SERVICES_NOT_ENABLED:
                subcode = 3;
                break;
            default:
                subcode = 1;
                break;
        }
        SimpleAlertDialog.SimpleAlertBuilder simpleAlertBuilder = new SimpleAlertDialog.SimpleAlertBuilder();
        simpleAlertBuilder.title = title;
        simpleAlertBuilder.message = message;
        simpleAlertBuilder.setButtons(R.string.no_location_retry, -1, -1);
        simpleAlertBuilder.disableCancel();
        simpleAlertBuilder.allowCustomView = true;
        ErrorCodeBuilder errorInfo2 = new ErrorCodeBuilder("LOC");
        errorInfo2.subcode = subcode;
        simpleAlertBuilder.code = errorInfo2.describe();
        simpleAlertBuilder.buttonListener = new CallbackDispatcher(this, 0);
        simpleAlertBuilder.closeListener = new CloseAction(this, 15);
        // Shown on the app's current activity, not on the one held in activityRef.
        simpleAlertBuilder.showIn(AppManager.getCurrentActivity());
    }

    /**
     * Stores the text on the shared event context before publishing a LocationEvent.
     * PolygonCheckAction passes yes, or yes (M) for mock fixes.
     */
    public static void recordLocationInfo(String locationInfo) {
        EventHub.getInstance().eventContext.setLocationInfo(locationInfo);
        EventHub.getInstance().publish(new LocationEvent());
    }

    /**
     * QUERY_SUCCESS is the status under which LocationStatusFunc stores the resolved location as
     * current.
     */
    public enum LOCATION_PERMISSION_STATUS {
        PERMITTED,
        QUERY_SUCCESS,
        NOT_PERMITTED,
        MOCK_LOCATION_SERVICE_ENABLED,
        NO_LOCATION_AVAILABLE,
        NO_ADDRESS_FOUND,
        LOCATION_SERVICES_NOT_ENABLED
    }

    /**
     * onFailure receives true for a null activity and false when a newer check replaces this one.
     * isFallbackAllowed decides whether a missing cached fix leads on to the settings check.
     */
    public interface LocationCallback {
        boolean isFallbackAllowed();

        void onFailure(boolean isFinalFailure);

        void onSuccess();
    }

}
