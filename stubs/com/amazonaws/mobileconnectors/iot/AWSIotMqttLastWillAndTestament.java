// Stand-in for AWS IoT for Android (aws-android-sdk-iot, not served): the message the broker would publish if the client went away; the no-argument form, as the code makes it, has none.
package com.amazonaws.mobileconnectors.iot;

public final class AWSIotMqttLastWillAndTestament {
    final String topic;
    final String message;
    final AWSIotMqttQos qos;

    public AWSIotMqttLastWillAndTestament() {
        this(null, null, AWSIotMqttQos.QOS0);
    }

    public AWSIotMqttLastWillAndTestament(String topic, String message, AWSIotMqttQos qos) {
        this.topic = topic;
        this.message = message;
        this.qos = qos;
    }
}
