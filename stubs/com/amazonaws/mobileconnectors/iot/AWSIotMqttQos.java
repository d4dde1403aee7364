// Stand-in for AWS IoT for Android (aws-android-sdk-iot, not served): MQTT quality of service.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0,
    QOS1
}
