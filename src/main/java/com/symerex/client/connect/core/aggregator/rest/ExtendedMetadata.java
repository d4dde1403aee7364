package com.symerex.client.connect.core.aggregator.rest;

/**
 * One name/value attribute of an aggregator tile or tile list.
 */
public class ExtendedMetadata {
    public String field_name;
    public String field_value;
}
