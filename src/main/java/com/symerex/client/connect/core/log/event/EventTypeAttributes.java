package com.symerex.client.connect.core.log.event;

/**
 * Category, class and type of an event, as the console log prints them.
 */
public class EventTypeAttributes {
    public String EventCategory;
    public String EventClass;
    public String EventType;
}
