package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.log.EventHub
import java.math.BigInteger
import kotlin.math.abs

/**
 * Helper model class to represent a population / percentage distribution for targeting features to a subset of users.
 */
internal class PopulationDistribution(private val populationId: String, private val percentage: Double) {

    companion object {

        private val TAG = "PopulationDistribution";
    }

    /**
     * Returns true for a stable percentage of device ids; the same id and population id always get
     * the same answer.
     */
    fun includesDevice(deviceId: String?): Boolean {
        // Only apply the calculation if the percentage is distinct from 1.0 (100%).
        if (percentage >= 1.0) {
            return true;
        }

        // Ignore this particular item if the percentage is 0% to avoid running the calculation when unnecessary.
        if (percentage <= 0.0) {
            return false;
        }

        try {
            // The id must be hexadecimal; a null id is read as empty, and an empty or non-hex id
            // throws NumberFormatException and the device is excluded.
            val hashCode = BigInteger(deviceId ?: "", 16).hashCode()
            // Mixing in the population id lets separate rollouts pick different devices at the
            // same percentage.
            val valueWithNamespace = if ("" == populationId) hashCode else (hashCode * 31 + populationId.hashCode())

            // Bucketing into 10000 slots gives 0.01% steps; e.g. 0.25 admits buckets 0 to 2499.
            // abs of Int.MIN_VALUE stays negative, which also passes.
            return (abs(valueWithNamespace) % 10000 < (percentage * 10000));
        }
        catch (e: NumberFormatException) {
            EventHub.getInstance().debug(TAG, "Exception converting device id to number: $e")
            return false;
        }
    }
}
