package com.symerex.client.connect.tv.live.help

import androidx.fragment.app.Fragment

/**
 * BaseHelpFragment that provides fragment name
 */
abstract class BaseHelpFragment: Fragment() {

    /**
     * Each concrete help fragment must supply a name for itself.
     */
    abstract val fragmentName: String

}
