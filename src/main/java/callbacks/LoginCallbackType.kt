package callbacks

import com.symerex.client.connect.core.login.LoginError

/** Told how a login or logout request ended. */
interface LoginCallbackType {
    fun onSuccess()
    fun onFailure(loginError: LoginError?)
}
