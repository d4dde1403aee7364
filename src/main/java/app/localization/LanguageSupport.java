/*
 * Picks the language the app should use by matching the device's locale preferences against
 * language codes read from the client configuration. The constructor builds that list once.
 * getPreferredLanguage walks the device locales in preference order and falls back to English.
 * getDeviceLanguages produces a numbered, readable list of the device's languages.
 */
package app.localization;

import android.os.Build;
import android.os.LocaleList;

import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class LanguageSupport {
    /**
     * Holds codes normalized through Locale.getLanguage, so contains checks match the codes that
     * device locales report.
     */
    public ArrayList supportedLanguages = new ArrayList();

    public LanguageSupport() {
        JSONArray languageArray = ServiceAccessor.getClientConfig().getJsonArray("supported_languages");
        for (int i = 0; i < languageArray.length(); i++) {
            try {
                String code = languageArray.getJSONObject(i).getString("code");
                supportedLanguages.add(new Locale(code).getLanguage());
            } catch (JSONException unused) {
                // A malformed entry is logged with its index and skipped, so the remaining
                // languages still load.
                EventHub.getInstance().error("d", "Error reading from JSONArray of languages: at index {}", i);
            }
        }
    }

    public static String getDeviceLanguages() {
        String language;
        ArrayList devLangs = new ArrayList();
        if (Build.VERSION.SDK_INT >= 24) {

            LocaleList locales = LocaleList.getDefault();
            for (int i = 0; i < locales.size(); i++) {
                // Entries are numbered from 1 in preference order, with English display names,
                // e.g. "1:English, 2:French".
                devLangs.add((i + 1) + ":" + locales.get(i).getDisplayLanguage(Locale.ENGLISH));
            }
            language = StringUtils.join(devLangs, ", ");
        } else {
            language = "1:" + Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
        }
        return language;
    }

    public final String getPreferredLanguage() {
        String device2device;
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList devLangs = LocaleList.getDefault();
            for (int i = 0; i < devLangs.size(); i++) {
                String language = devLangs.get(i).getLanguage();
                // Returns the first device locale whose language is supported, e.g. device [fr-CA,
                // de] with supported [en, de] yields "de".
                if (supportedLanguages.contains(language)) {
                    return language;
                }
            }
            device2device = "en";
        } else {
            String language2 = Locale.getDefault().getLanguage();
            device2device = language2;
            if (!supportedLanguages.contains(language2)) {
                device2device = "en";
            }
        }
        return device2device;
    }
}
