@file:JvmName("ChameleonConfigVersionKt")

package com.symerex.client.connect.core.operator.data

/**
 * Returns the first entry in list order whose version is at or below the given one, so the list
 * order decides which entry wins; null if none match.
 */
fun List<ChameleonConfigVersion>.firstApplicable(version: String): ChameleonConfigVersion? {
    return firstOrNull { isEqualOrHigherVersion(version, it.version) }
}

// returns true iff current is equal or higher (per semantic versioning) than target
// eg. current = 3.0.0 and target = 2.90.0 => true
fun isEqualOrHigherVersion(current: String, target: String): Boolean {
    if (target.isEmpty()) return true // true if target is empty
    // Non-numeric parts count as 0, so "3.x" compares as 3.0.
    val appParts = current.split(".").map { it.toIntOrNull() ?: 0 }
    val minParts = target.split(".").map { it.toIntOrNull() ?: 0 }

    // Compare each version field
    minParts.forEachIndexed { index, minPart ->
        val appPart = appParts.getOrElse(index) { 0 }
        if (appPart > minPart) return true
        if (appPart < minPart) return false
    }
    // All compared parts are equal; extra app parts are ignored, so 3.1.5 against 3.1 is true.
    return true
}
