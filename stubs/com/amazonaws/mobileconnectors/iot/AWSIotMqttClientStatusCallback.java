// Stand-in for AWS IoT for Android (aws-android-sdk-iot, not served): told when the MQTT connection changes (with the one argument
// the code's callback takes).
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttClientStatusCallback {
    enum AWSIotMqttClientStatus {
        Connecting,
        Connected,
        ConnectionLost,
        Reconnecting
    }

    void onStatusChanged(AWSIotMqttClientStatus status);
}
