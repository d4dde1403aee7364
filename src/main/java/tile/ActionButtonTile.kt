/*
 * Immutable tile description whose four text fields default to empty strings.
 */
package tile

data class ActionButtonTile(
    @JvmField
    val name: String = "",
    @JvmField
    val tileQuery: String = "",
    @JvmField
    val template: String = "",
    @JvmField
    val searchRefTypes: String = "",
)
