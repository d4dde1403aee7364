package menu

/**
 * Tag comes from the view model's simple class name.
 */
object MenuViewModelTag {
    // Tag for logging
    val TAG: String = MenuViewModel::class.java.simpleName
}
