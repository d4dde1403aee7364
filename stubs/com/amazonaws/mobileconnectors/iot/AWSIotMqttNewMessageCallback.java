// Stand-in for AWS IoT for Android (aws-android-sdk-iot, not served): told of each message on a subscribed topic.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {
    void onMessageArrived(String topic, byte[] data);
}
