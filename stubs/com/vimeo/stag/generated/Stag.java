// Stand-in for the class that stag-compiler (com.vimeo.stag, not served) generates: no class of the tree is annotated
// @UseStag, so its factory adapts no type and Gson keeps its own handling.
package com.vimeo.stag.generated;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * What stag's annotation processor generates when no class carries @UseStag: a factory that adapts
 * no type, so Gson falls back to its reflective adapters.
 */
public final class Stag {
    public static final class Factory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return null;
        }
    }
}
