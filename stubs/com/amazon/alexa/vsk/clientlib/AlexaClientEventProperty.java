// Stand-in for the Alexa VSK client library (no public artifact): one reported status (down channel ready, Alexa enabled, app visible)
// and its current value.
package com.amazon.alexa.vsk.clientlib;

final class AlexaClientEventProperty {
    final AlexaClientManager.EventType eventType;
    final String name;
    volatile boolean value;

    AlexaClientEventProperty(AlexaClientManager.EventType eventType, String name) {
        this.eventType = eventType;
        this.name = name;
    }
}
