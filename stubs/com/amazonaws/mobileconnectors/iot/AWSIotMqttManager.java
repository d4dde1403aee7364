// Stand-in for AWS IoT for Android (aws-android-sdk-iot, not served): an MQTT client with no broker. connect() reports
// Connecting and then Connected; a subscribe keeps its callback, and a message published on this manager is delivered to
// the callbacks whose topic filter (with MQTT's + and # wildcards) matches the topic.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.AmazonClientException;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Works like the AWS IoT MQTT manager but without a network. The real client connects to the
 * broker at the endpoint with the key store's certificate; this one never connects, only requires
 * the key store to be non-null, and stores the keep-alive and last will without using them.
 */
public class AWSIotMqttManager {
    private final String mqttClientId;
    private final String endpoint;
    private int keepAliveSeconds = 300;
    private AWSIotMqttLastWillAndTestament lastWill;
    private AWSIotMqttClientStatusCallback statusCallback;
    private AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status;
    private final Map<String, AWSIotMqttNewMessageCallback> subscriptions = new ConcurrentHashMap<>();

    public AWSIotMqttManager(String mqttClientId, String endpoint) {
        if (mqttClientId == null || mqttClientId.isEmpty()) {
            throw new IllegalArgumentException("mqttClientId is null or empty");
        }
        if (endpoint == null) {
            throw new IllegalArgumentException("endpoint is null");
        }
        this.mqttClientId = mqttClientId;
        this.endpoint = endpoint;
    }

    public void setKeepAlive(int keepAlive) {
        if (keepAlive < 0) {
            throw new IllegalArgumentException("Keep alive must be >= 0");
        }
        keepAliveSeconds = keepAlive;
    }

    public void setMqttLastWillAndTestament(AWSIotMqttLastWillAndTestament lastWill) {
        this.lastWill = lastWill;
    }

    public void connect(KeyStore keyStore, AWSIotMqttClientStatusCallback statusCallback) {
        if (keyStore == null) {
            throw new IllegalArgumentException("keyStore is null");
        }
        this.statusCallback = statusCallback;
        setStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting);
        setStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected);
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        checkConnected();
        if (topic == null || topic.isEmpty()) {
            throw new IllegalArgumentException("topic is null or empty");
        }
        subscriptions.put(topic, callback);
    }

    public void unsubscribeTopic(String topic) {
        checkConnected();
        subscriptions.remove(topic);
    }

    public void publishString(String str, String topic, AWSIotMqttQos qos) {
        checkConnected();
        byte[] data = str.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, AWSIotMqttNewMessageCallback> subscription : subscriptions.entrySet()) {
            if (matches(subscription.getKey(), topic)) {
                // The callback runs on the publishing thread and only this manager's own
                // subscribers receive the message, whereas the real client sends it to the broker.
                subscription.getValue().onMessageArrived(topic, data);
            }
        }
    }

    public boolean disconnect() {
        subscriptions.clear();
        setStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost);
        return true;
    }

    private void checkConnected() {
        if (status != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            throw new AmazonClientException("Client is disconnected or not yet connected.");
        }
    }

    private void setStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus newStatus) {
        status = newStatus;
        if (statusCallback != null) {
            statusCallback.onStatusChanged(newStatus);
        }
    }

    // MQTT topic filter matching: "+" matches one level, a final "#" matches the rest.
    private static boolean matches(String filter, String topic) {
        String[] filterLevels = filter.split("/", -1);
        String[] topicLevels = topic.split("/", -1);
        for (int i = 0; i < filterLevels.length; i++) {
            if (filterLevels[i].equals("#")) {
                return true;
            }
            if (i >= topicLevels.length || (!filterLevels[i].equals("+") && !filterLevels[i].equals(topicLevels[i]))) {
                return false;
            }
        }
        return filterLevels.length == topicLevels.length;
    }
}
