package menu

/**
 * Tag follows the TV view model's class name.
 */
object TVMenuViewModelTag {
    // Tag for logging
    val TAG: String = TVMenuViewModel::class.java.simpleName
}
