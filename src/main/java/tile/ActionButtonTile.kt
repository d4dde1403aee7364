package tile

/**
 * Every field defaults to an empty string, so a bare instance is valid.
 */
data class ActionButtonTile(
    val name: String = "",
    val tileQuery: String = "",
    val template: String = "",
    val searchRefTypes: String = "",
)
