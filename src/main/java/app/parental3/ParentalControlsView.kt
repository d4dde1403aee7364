package app.parental3

/**
 * View callbacks for the parental-control PIN flows. The performer calls them on the main thread,
 * because each result is observed there before a handler runs.
 */
interface ParentalControlsView {

    /**
     * Show the pin prompt view.
     */
    fun showPinPrompt()

    /**
     * Dismisses any active pin prompt.
     */
    fun dismissPinPrompt()

    /**
     * Called to show that the entered pin is not correct.
     */
    fun showWrongPinError()

    /**
     * Display the user entry error indicating authentication errors.
     */
    fun showAuthenticationError()

    /**
     * Called once the PIN has been changed.
     */
    fun onPinChanged()

    /**
     * Display an error for the given failure.
     */
    fun showError(error: Throwable?)

    /**
     * Show the progress indicator.
     */
    fun showProgress()

    /**
     * Hide the progress indicator.
     */
    fun hideProgress()
}
