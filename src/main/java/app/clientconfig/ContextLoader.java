package app.clientconfig;

import android.content.Context;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads Client Config.
 */
public final class ContextLoader {
    /**
     * Built from two class names, giving the log tag "ClientConfig/ContextLoader".
     */
    public static final String TAG = ClientConfig.class.getSimpleName() + "/" + ContextLoader.class.getSimpleName();

    /**
     * Attempts to load a Client Config file from the app assets.
     * Returns a JSONObject of the loaded configuration or null on failure.
     */
    public static JSONObject loadLocalConfig(final Context context, final String fileName) {
        EventHub.getInstance().debug(TAG, "Loading local Client Config file: {}", fileName);
        try (InputStream inputStream = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line breaks, so the JSON text is parsed as one joined line.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                stringBuilder.append(line);
            }
            EventHub.getInstance().debug(TAG, "Local Client Config loaded! File: {}", fileName);
            // Parse failures land in the same catch as read failures, so a missing asset and
            // malformed JSON both return null.
            return new JSONObject(stringBuilder.toString());
        } catch (IOException | JSONException ioe) {
            EventHub.getInstance().error(TAG, "Can't read client config file: {}, error: {}", fileName, ioe);
        }
        return null;
    }

    /**
     * Loads the local Client Config overrides from the app assets; null when there are none.
     */
    public static JSONObject loadOverrides(final Context context) {
        return loadLocalConfig(context, "client_config_overrides.json");
    }

    /**
     * Attempts to load the Client Config Json object, saved into SharedPreferences.
     */
    public static JSONObject loadSavedConfig(final Context context) {
        // Yields null when nothing was ever saved under this key, so null means either nothing
        // saved or unparsable text.
        String clientConfig = context.getSharedPreferences("saved_client_config", Context.MODE_PRIVATE).getString("client_config_raw_json", null);
        if (clientConfig != null) {
            try {
                JSONObject clientConfigJson = new JSONObject(clientConfig);
                EventHub.getInstance().debug(TAG, "Saved client config loaded and converted to JSON.");
                return clientConfigJson;
            } catch (JSONException e) {
                EventHub.getInstance().error(TAG, "Error parsing saved Client Config, error: {}", e.toString());
            }
        }
        return null;
    }
}
