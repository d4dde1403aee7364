/*
 * Looks up user-facing strings through three layers: a remotely delivered JSON dictionary, then a
 * local JSON dictionary, then the Android string resources, caching each hit by resource id or by
 * key. Callers can get a raw string, one with {NAME} placeholders filled from supplier functions,
 * one with literal replacements, or one passed through String.format. The resources field is
 * shared, mutable state. updateLocale and the remote dictionary listener swap it for a
 * locale-specific copy, and that listener also replaces remoteDictionary and clears both caches.
 */
package app.localization;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.SparseArray;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.util.rx.DistinctValueSubject;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.connect.component.ConnectComponentImpl;
import kotlin.jvm.functions.Function0;
import org.slf4j.LoggerFactory;
import app.operator2.OperatorImageLoader;
import app.player2.ValueSupplier;

import org.slf4j.Logger;

public final class LocalizedStrings {
    // The resulting type is not kept.
    static {
        new TypeToken<ArrayList<String>>() {}.getType();
    }

    public static final String TAG = LocalizedStrings.class.getSimpleName();
    /**
     * Keyed by the full token including braces, e.g. "{CARRIER_DISPLAY_NAME}", and checked before
     * defaultProviders.
     */
    public final Map<String, Function0<String>> placeholderProviders;
    /**
     * Emits TRUE each time a remote dictionary is installed.
     */
    public final PublishSubject<Boolean> loadedSubject = PublishSubject.create();
    /**
     * Caches getResourceString results by resource id and is emptied when a new remote dictionary
     * arrives.
     */
    public final SparseArray<String> resourceEntryCache;
    /**
     * Caches getStringByKey results by key; empty results from failed lookups are never stored, so
     * those lookups repeat.
     */
    public final HashMap stringCache;
    public final OperatorImageLoader appConfig;
    public final String packageName;
    /**
     * Matches only a brace-wrapped run of word characters, so tokens like {A-B} or {A B} are left
     * untouched.
     */
    public final Pattern placeholderPattern;
    public Resources resources;
    public HashMap defaultProviders;
    public final Logger logger;
    /**
     * Starts as an empty string; updateLocale compares its value against the preferred language.
     */
    public final DistinctValueSubject<String> carrierDisplayName;
    /**
     * Checked before localDictionary on every uncached lookup, so a remote entry overrides a local
     * one with the same key.
     */
    public JsonObject remoteDictionary;
    public JsonObject localDictionary;

    public LocalizedStrings(AppManager appManager, HashMap inputProviders) {
        resourceEntryCache = new SparseArray<>();
        stringCache = new HashMap();
        carrierDisplayName = new DistinctValueSubject<String>("");
        placeholderPattern = Pattern.compile("\\{\\w+\\}");
        logger = LoggerFactory.getLogger(LocalizedStrings.class);
        resources = appManager.getResources();
        packageName = appManager.getPackageName();
        placeholderProviders = inputProviders;
        defaultProviders = new HashMap();
        defaultProviders.put("{CARRIER_DISPLAY_NAME}", new ValueSupplier(this, 1));
        appConfig = ((ConnectComponentImpl) AppManager.appDependencies).getAnalyticsTracker().getImageLoader();
    }

    /**
     * Returns null when the object or key is missing, or when the element cannot be read as a
     * single string (e.g. a nested object), so callers fall through to the next layer.
     */
    public static String getJsonString(JsonObject obj, String key) {
        String value = null;
        if (obj != null) {
            try {
                JsonElement element = obj.get(key);
                if (element != null) {
                    value = element.getAsString();
                }
            } catch (ClassCastException | IllegalStateException unused) {
            } catch (UnsupportedOperationException unused) {
            }
        }
        return value;
    }

    // Replaces {NAME} placeholders from the providers, falling back to the string keyed by the lowercased name.
    public final String getResolvedString(int resId) {
        String resourceString = getResourceString(resId);
        // The '{' check is a cheap guard that skips regex matching for strings without
        // placeholders.
        if (StringUtils.isNotEmpty(resourceString) && resourceString.contains("{")) {
            Matcher matcher = placeholderPattern.matcher(resourceString);
            while (matcher.find()) {
                String token = matcher.group();
                Function0<String> provider = placeholderProviders.get(token);
                String value = provider != null ? provider.invoke() : null;
                // An empty supplier result counts as missing, so the default supplier for the same
                // token is tried next.
                if (!StringUtils.isNotEmpty(value)) {
                    Function0 defaultProvider = (Function0) defaultProviders.get(token);
                    if (defaultProvider != null) {
                        value = (String)defaultProvider.invoke();
                    } else {
                        value = null;
                    }
                }
                if (StringUtils.isNotEmpty(value)) {
                    resourceString = resourceString.replace(token, value);
                } else {
                    // E.g. {CARRIER_DISPLAY_NAME} with no value from either supplier map becomes a
                    // lookup of "carrier_display_name"; if that is empty too, the token stays in
                    // the string.
                    String substring = token.substring(1, token.length() - 1);
                    String stringByKey = getStringByKey(substring.toLowerCase());
                    if (StringUtils.isNotEmpty(stringByKey)) {
                        resourceString = resourceString.replace(token, stringByKey);
                    }
                }
            }
        }
        return resourceString;
    }

    public final String getResourceString(int resId) {
        String jsonString;
        SparseArray<String> sparseArray = resourceEntryCache;
        String cachedString = sparseArray.get(resId);
        if (cachedString == null) {
            // The resource's entry name, e.g. "welcome_title" for R.string.welcome_title, is the
            // key used in both JSON dictionaries.
            String defaultString = resources.getResourceEntryName(resId);
            String remoteString = getJsonString(remoteDictionary, defaultString);
            if (remoteString != null) {
                sparseArray.put(resId, remoteString);
                return remoteString;
            }
            String localString = getJsonString(localDictionary, defaultString);
            if (localString != null) {
                sparseArray.put(resId, localString);
                return localString;
            }
            jsonString = resources.getString(resId);
            sparseArray.put(resId, jsonString);
        } else {
            jsonString = cachedString;
        }
        return jsonString;
    }

    public final String getStringByKey(String key) {
        String resourceString;
        HashMap hashMap = stringCache;
        String cachedString = (String)hashMap.get(key);
        if (cachedString != null) {
            return cachedString;
        }
        String remoteString = getJsonString(remoteDictionary, key);
        if (remoteString != null) {
            hashMap.put(key, remoteString);
            return remoteString;
        }
        String localString = getJsonString(localDictionary, key);
        if (localString != null) {
            hashMap.put(key, localString);
            return localString;
        }
        // A key with no matching string resource gives identifier 0, which yields an empty result
        // instead of an exception.
        int identifier = this.resources.getIdentifier(key, "string", packageName);
        if (identifier != 0) {
            try {
                resourceString = this.resources.getString(identifier);
                hashMap.put(key, resourceString);
            } catch (Resources.NotFoundException e) {
                EventHub eventHub = EventHub.getInstance();
                String localizedMessage = e.getLocalizedMessage();
                StringBuilder stringBuilder = new StringBuilder("Cannot find the string for ");
                stringBuilder.append(localizedMessage);
                stringBuilder.append(". Returning empty string.");
                eventHub.error(TAG, stringBuilder.toString(), new Object[0]);
                resourceString = "";
            }
        } else {
            resourceString = "";
        }
        return resourceString;
    }

    public final String getStringWithReplacements(int resId, Map<String, String> rep) {
        String resourceString = getResourceString(resId);
        if (StringUtils.isEmpty(resourceString)) {
            return resourceString;
        }
        // Replacements are literal and run in the map's iteration order, so a value that contains
        // another key may itself be replaced later.
        for (Object entry : rep.entrySet()) {
            String key = (String)((Map.Entry)entry).getKey();
            String value = (String)((Map.Entry)entry).getValue();
            resourceString = resourceString.replace(key, value);
        }
        return resourceString;
    }

    public final String getFormattedString(int resId, Object... args) {
        // Placeholders are resolved before formatting, so a supplied value containing format
        // specifiers is also interpreted; e.g. "{NAME} has %d items" with args (3) ends "has 3
        // items".
        return String.format(getResolvedString(resId), args);
    }

    public final void updateLocale(Context context, LanguageSupport langSupport, Locale locale) {
        String displayName = carrierDisplayName.value;
        String preferredLanguage = langSupport.getPreferredLanguage();
        // Resources are rebuilt for the given locale unless the carrier display name is non-empty
        // and equals the preferred language code.
        if (StringUtils.isEmpty(displayName) || !displayName.equals(preferredLanguage)) {
            // Copies the current configuration so that only the locale changes; the Resources
            // object is replaced, not modified.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            Context createConfigurationContext = context.createConfigurationContext(configuration);
            resources = createConfigurationContext.getResources();
        }
    }

    public LocalizedStrings() {
        throw null;
    }
}
