package com.symerex.client.connect.core.util.tinydancer;

/**
 * Frame-rate rating of one sample window of the FPS badge.
 */
public final class Calculation {
    public enum Metric { GOOD, BAD, MEDIUM }
}
