// Stand-in for AWS IoT for Android (aws-android-sdk-iot, not served): the key store helper; only the loading of a
// device identity key store from a stream is called.
package com.amazonaws.mobileconnectors.iot;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class AWSIotKeystoreHelper {

    /**
     * Loads a key store of the platform's default type from the stream. The caller passes no password, so the
     * store's integrity is not checked here; its key entries are unlocked when the MQTT client uses them.
     */
    public static KeyStore a(InputStream stream) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(stream, null);
        return keyStore;
    }
}
