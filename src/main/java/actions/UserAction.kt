package actions

import android.app.Activity

/** An action the user asked for, carried out on the host activity. */
interface UserAction {
    fun perform(activity: Activity?)
}
