/*
 * Builds a log tag that joins the simple names of ClientConfig and this class.
 */
package app.clientconfig;

import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

public final class ClientConfigTag {

    public static final String TAG = ClientConfig.class.getSimpleName() + "/" + ClientConfigTag.class.getSimpleName();
}
