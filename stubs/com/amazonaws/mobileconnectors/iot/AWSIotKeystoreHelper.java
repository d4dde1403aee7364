// Stand-in for AWS IoT for Android (aws-android-sdk-iot, not served): reads the device identity key store from a stream,
// of the platform's default type; the code passes no password, so none is checked.
package com.amazonaws.mobileconnectors.iot;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public final class AWSIotKeystoreHelper {
    private AWSIotKeystoreHelper() {
    }

    public static KeyStore a(InputStream stream) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(stream, null);
        return keyStore;
    }
}
