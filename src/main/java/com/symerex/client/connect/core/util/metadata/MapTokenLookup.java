package com.symerex.client.connect.core.util.metadata;

import rx.functions.Func1;

import java.util.Map;

/**
 * Map backed implementation of TokenLookup
 * <p/>
 * - Keys are expected to be Strings.
 * - Returns null for a key not found in the Map.
 * - Otherwise returns the result of the key's translation function applied to the data.
 */
public final class MapTokenLookup extends TokenTranslationMaps.TokenLookup {
    public final Map translations;
    public final Object data;

    public MapTokenLookup(Map translations, Object data) {
        this.translations = translations;
        this.data = data;
    }

    /**
     * Returns null for unknown keys; the translation result is cast to String, so a function
     * returning another type fails here with ClassCastException.
     */
    @Override
    public Object call(Object key) {
        String tokenKey = (String) key;
        Func1 token = (Func1) translations.get(tokenKey);
        String value = null;
        if (token != null) {
            value = (String) token.call(data);
        }
        return value;
    }
}
