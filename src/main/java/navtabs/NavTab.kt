package navtabs

/**
 * One tab of the TV main navigation row, made from a MainNavDisplayItem plus its icon; grayed
 * dims the icon (the notification tab with nothing to show).
 */
data class NavTab(
    val id: String,
    val viewId: Int,
    val displayElement: String,
    val displayTextKey: String,
    val accessibilityTextKey: String,
    val icon: Int?,
    val deeplink: String,
    val automationId: String,
    val grayed: Boolean = false
)
