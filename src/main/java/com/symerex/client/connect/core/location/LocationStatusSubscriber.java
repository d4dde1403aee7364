/*
 * Receives the final LOCATION_PERMISSION_STATUS of a location check and reports it to the
 * checker's callback or to the user. PERMITTED, and QUERY_SUCCESS in LOCATION_DETECTION mode,
 * count as success and reach callback.onSuccess. Other statuses do one of three things: fail the
 * callback when no activity is available, show a permission overlay for disabled location services
 * in detection mode, or show a blocking error. Every path, onError included, ends with
 * unsubscribe.
 */
package com.symerex.client.connect.core.location;

import android.app.Activity;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.LocationChecker.LOCATION_MODE;
import com.symerex.client.connect.core.location.LocationChecker.LOCATION_PERMISSION_STATUS;
import com.symerex.client.connect.core.log.EventHub;
import app.ui.PermissionDialog;
import rx.SingleSubscriber;

public final class LocationStatusSubscriber extends SingleSubscriber
{
    public final LocationChecker checker;
    
    public LocationStatusSubscriber(LocationChecker checker)
    {
        this.checker = checker;
    }
    
    @Override
    public final void onError(Throwable e)
    {
        EventHub.getInstance().error("LocationChecker", "Location Status Subscriber received error: {}", e);
        
        if (checker.callback != null)
        {
            checker.callback.onFailure(true);
        }
        
        unsubscribe();
    }
    
    @Override
    public final void onSuccess(Object result)
    {
        LOCATION_PERMISSION_STATUS status = (LOCATION_PERMISSION_STATUS) result;
        
        EventHub.getInstance().debug("LocationChecker", "LocationStatusSubscriber onCallback: {}", status.name());
        Activity activity = checker.activityRef.get();
        
        boolean success = status == LOCATION_PERMISSION_STATUS.PERMITTED;
        if (!success)
        {
            // In detection mode a successful query counts as success without a country check. For
            // example, QUERY_SUCCESS falls through to callback.onSuccess.
            if (checker.mode == LOCATION_MODE.LOCATION_DETECTION &&
                    status == LOCATION_PERMISSION_STATUS.QUERY_SUCCESS)
            {
                // Fall through to onSuccess.
            }
            else
            {
                // With no activity, failure goes to the callback. If there is no callback either,
                // the branches below still try to show UI.
                if (activity == null &&
                        checker.callback != null)
                {
                    checker.callback.onFailure(true);
                    
                    unsubscribe();
                    return;
                }
                else if (checker.mode == LOCATION_MODE.LOCATION_DETECTION &&
                        LOCATION_PERMISSION_STATUS.LOCATION_SERVICES_NOT_ENABLED == status)
                {
                    EventHub.getInstance().debug("LocationChecker", "LOCATION_SERVICES_NOT_ENABLED! Showing Permission Overlay");
                    
                    ResultHandler userSelection = new ResultHandler(checker, 0);
                    Activity useActivity = activity;
                    // A missing or destroyed activity from the checker's reference is replaced by
                    // the app's current activity, so the overlay has a live host.
                    if (useActivity == null || useActivity.isDestroyed())
                    {
                        useActivity = AppManager.getCurrentActivity();
                    }
                    // The dialog is kept on the checker, and ResultHandler mode 0 receives the
                    // user's choice; the callback is not called on this path.
                    checker.progressDialog = new PermissionDialog(useActivity, 1, userSelection);
                    checker.progressDialog.showOverlay(useActivity);
                    
                    unsubscribe();
                    return;
                }
                else
                {
                    EventHub.getInstance().debug("LocationChecker", "Show Blocking Alert");
                    
                    checker.showLocationError(status);
                    
                    unsubscribe();
                    return;
                }
            }
        }
        
        if (checker.callback != null)
        {
            checker.callback.onSuccess();
        }
        unsubscribe();
    }
}
