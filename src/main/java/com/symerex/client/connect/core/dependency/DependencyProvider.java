/*
 * Supplies one app service per get call through the javax.inject Provider contract, with
 * factoryType fixed at construction choosing which one. Codes 0 and 1 build a new object from the
 * module's app manager on every call. Codes 2 and 3 return existing singletons. Any other code
 * builds a new VidManager.
 */
package com.symerex.client.connect.core.dependency;

import androidx.appcompat.widget.j_2;

import app.connect.component.AppModule;
import app.localization.LocalizedStrings;
import app.resources.VidManager;
import com.symerex.client.connect.core.device.DeviceManager;
import com.symerex.client.connect.core.pusher.AwsIotManager;
import com.symerex.client.connect.core.recording.RecordingManager;

import java.util.HashMap;

import javax.inject.Provider;

public final class DependencyProvider implements Provider {
    public final int factoryType;
    public final AppModule appComponent;

    public DependencyProvider(AppModule appComponent, int factoryType) {
        this.factoryType = factoryType;
        this.appComponent = appComponent;
    }

    @Override // javax.inject.Provider
    public Object get() {
        AppModule module = this.appComponent;
        switch (this.factoryType) {
            case 0:
                return new AwsIotManager(module.getAppManager());
            case 1: {
                HashMap map = new HashMap<>();
                // Registers ClientDictionaryFunction as the handler for the carrier display name
                // placeholder token passed to LocalizedStrings.
                map.put("{CARRIER_DISPLAY_NAME}", ClientDictionaryFunction.INSTANCE);
                return new LocalizedStrings(module.getAppManager(), map);
            }
            case 2: {
                DeviceManager deviceManager = DeviceManager.INSTANCE;
                // requireNonNull throws a NullPointerException at once if the singleton is unset,
                // instead of handing null to whoever asked the provider.
                java.util.Objects.requireNonNull(deviceManager);
                return deviceManager;
            }
            case 3: {
                RecordingManager recordingManager = RecordingManager.INSTANCE;
                java.util.Objects.requireNonNull(recordingManager);
                return recordingManager;
            }
            default:
                return new VidManager();
        }
    }
}
