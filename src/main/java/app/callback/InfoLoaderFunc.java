/*
 * Shared Func1 whose behaviour is chosen by mode. Mode 0 is InfoModelLoader's flatMap step after a
 * program loads by id: it turns the loaded ProgramKey into content data and re-enters
 * createInfoObservable with the stored click context.
 */
package app.callback;

import app.tasks3.ContentClickContext;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.EventHub;

import rx.functions.Func1;

public final class InfoLoaderFunc implements Func1 {

    public final int mode;

    public final Object target;

    public InfoLoaderFunc(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final Object call(Object obj) {
        switch (this.mode) {
            case 0:
                return InfoModelLoader.createInfoObservable(ContentDataFactory.fromProgram(((ProgramKey) obj).program), (ContentClickContext) this.target);
            // Any mode other than 0 expects a LocationChecker target and a Throwable input. It
            // logs the error as a warning and returns the checker's location-settings result as
            // the fallback value.
            default: {
                LocationChecker locationChecker = (LocationChecker) this.target;
                Throwable throwable = (Throwable) obj;
                EventHub.getInstance().warn("LocationChecker",
                        "Error: No last known location provided by LocationManager!" + throwable.getMessage());
                return locationChecker.checkLocationSettings();
            }
        }
    }
}
