/*
 * Holds the string fields of a token request body as public, mutable fields that callers fill in
 * directly. Each field starts null and is left null unless a caller sets it. The only behaviour is
 * a text rendering of all fields.
 */
package com.symerex.client.connect.core.login.mobiidm;

public class TokenRequestPostData {
	/**
	 * The field names are used exactly as written, so any code that serializes fields by name
	 * produces these snake_case keys.
	 */
	public String grant_type            = null;
	public String oauth_client_id       = null;
	public String oauth_client_secret   = null;

	public String email                 = null;
	public String username              = null;
	public String password              = null;
	public String native_device_id      = null;

	public String ext_assertion         = null;
	public String ext_assertion_source  = null;
	public String ext_credential        = null;
	public String scope                 = null;

	public String refresh_token         = null;
	public String ext_credential_source = null;
	public String device_id             = null;
	public String device_signature      = null;

	/**
	 * Lists all fifteen fields in declaration order as name='value' pairs, including
	 * oauth_client_secret and password as they are; a null field prints as the text null inside
	 * the quotes.
	 */
	@Override public String toString() {
		return "TokenRequestPostData{" + "grant_type='" + grant_type + '\'' +
				", oauth_client_id='" + oauth_client_id + '\'' + ", oauth_client_secret='" +
				oauth_client_secret + '\'' + ", email='" + email + '\'' + ", username='" +
				username + '\'' + ", password='" + password + '\'' + ", native_device_id='" +
				native_device_id + '\'' + ", ext_assertion='" + ext_assertion + '\'' +
				", ext_assertion_source='" + ext_assertion_source + '\'' + ", ext_credential='" +
				ext_credential + '\'' + ", scope='" + scope + '\'' + ", refresh_token='" +
				refresh_token + '\'' + ", ext_credential_source='" + ext_credential_source +
				'\'' + ", device_id='" + device_id + '\'' + ", device_signature='" +
				device_signature + '\'' + '}';
	}
}
