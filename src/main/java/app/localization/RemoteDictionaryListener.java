/*
 * Receives a JSON dictionary from an RxJava stream and makes it the remote layer of a
 * LocalizedStrings instance. Each dictionary it accepts replaces the previous one and clears both
 * string caches. The Resources are then rebuilt for the language LanguageSupport chooses, and only
 * after that are loadedSubject subscribers notified. A null value leaves all state unchanged.
 */
package app.localization;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.gson.JsonObject;

import java.util.Locale;

import io.reactivex.rxjava3.functions.Consumer;

public final class RemoteDictionaryListener implements Consumer {

    public final LocalizedStrings owner;

    public final Context context;

    public final LanguageSupport languageSupport;

    /**
     * Used only in the log message after a successful load.
     */
    public final String dictionaryName;

    public RemoteDictionaryListener(LocalizedStrings owner, Context context, LanguageSupport languageSupport, String dictionaryName) {
        this.owner = owner;
        this.context = context;
        this.languageSupport = languageSupport;
        this.dictionaryName = dictionaryName;
    }

    @Override
    public final void accept(Object obj) {
        // Any value that is not a JsonObject makes this cast throw ClassCastException.
        JsonObject dict = (JsonObject) obj;
        LocalizedStrings localizedStrings = owner;
        if (dict != null) {
            localizedStrings.remoteDictionary = dict;
            // Clearing both caches lets later lookups see the new entries; otherwise cached
            // strings from the old dictionary would keep being returned.
            localizedStrings.resourceEntryCache.clear();
            localizedStrings.stringCache.clear();
            Resources res = localizedStrings.resources;
            String preferredLanguage = languageSupport.getPreferredLanguage();
            Locale locale = new Locale(preferredLanguage);
            Configuration configuration = new Configuration(res.getConfiguration());
            configuration.setLocale(locale);
            localizedStrings.resources = context.createConfigurationContext(configuration).getResources();
            // Fires after all state is updated, so subscribers that re-read strings get the new
            // dictionary and locale.
            localizedStrings.loadedSubject.onNext(Boolean.TRUE);
            localizedStrings.logger.info("Successfully loaded remote dictionary: {}", dictionaryName);
        } else {
            localizedStrings.getClass();
        }
    }
}
