/*
 * Carries two deferred suppliers, one for the IdmAuthPlugin and one for AuthenticationInfo, so
 * neither value is produced until the supplier is invoked.
 */
package app.connect.component

import com.symerex.client.auth.IdmAuthPlugin
import com.symerex.client.auth.data.AuthenticationInfo

class AuthProviders(authControllerLazy: Function0<IdmAuthPlugin>, authInfoLazy: Function0<AuthenticationInfo>) {

	val authControllerLazy = authControllerLazy as Function0<IdmAuthPlugin>
	val authInfoLazy = authInfoLazy
}
