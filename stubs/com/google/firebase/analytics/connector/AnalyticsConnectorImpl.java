// Stand-in for the Firebase Analytics connector (firebase-analytics, not served): the one connector over the app's
// measurement object, and the handler that passes data-collection default changes on to it.
package com.google.firebase.analytics.connector;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.events.EventHandler;
import java.util.concurrent.Executor;

public class AnalyticsConnectorImpl {
    public static volatile AnalyticsConnectorImpl singletonInstance;

    // Events are handled on the posting thread.
    public static final Executor DIRECT_EXECUTOR = Runnable::run;

    public static final EventHandler<DataCollectionDefaultChange> DATA_COLLECTION_HANDLER = event -> {
        AnalyticsConnectorImpl connector = singletonInstance;
        if (connector != null) {
            connector.measurement.dataCollectionEnabled = event.getPayload().enabled;
        }
    };

    final AppMeasurement measurement;

    public AnalyticsConnectorImpl(AppMeasurement measurement) {
        this.measurement = measurement;
    }
}
