/*
 * Looks up transcoders for a source and target class in a list of registered entries, searched in
 * list order. Both lookups are synchronized on the registry and first check whether the target
 * class is a supertype of the source, which needs no entry.
 */
package app.transcode;

import java.util.ArrayList;
import java.util.Iterator;

import platform.AppConfig;

public final class TranscoderRegistry {
    /**
     * Holds TranscoderEntry items; the first matching entry in list order wins in findTranscoder.
     */
    public final ArrayList transcoders = new ArrayList();

    public final synchronized ArrayList findTranscodeTargets(Class cls, Class cls2) {
        ArrayList arrayList = new ArrayList();
        // When the target is assignable from the source, for example asking for Object from
        // String, the result holds just the target and the entries are not read.
        if (cls2.isAssignableFrom(cls)) {
            arrayList.add(cls2);
            return arrayList;
        }
        Iterator it = this.transcoders.iterator();
        while (it.hasNext()) {
            TranscoderEntry transcoderEntry = (TranscoderEntry) it.next();
            if (transcoderEntry.sourceClass.isAssignableFrom(cls) && cls2.isAssignableFrom(transcoderEntry.targetClass)) {
                // The target class is added once for every matching entry, so several matches give
                // duplicates and no match gives an empty list.
                arrayList.add(cls2);
            }
        }
        return arrayList;
    }

    public final synchronized <Z, R> Transcoder<Z, R> findTranscoder(Class<Z> cls, Class<R> cls2) {
        if (cls2.isAssignableFrom(cls)) {
            // The identity case returns a transcoder that hands back the same resource without
            // converting.
            return (Transcoder) (Transcoder<Z, Z>) (resource, options) -> resource;
        }
        Iterator it = this.transcoders.iterator();
        while (it.hasNext()) {
            TranscoderEntry transcoderEntry = (TranscoderEntry) it.next();
            if (transcoderEntry.sourceClass.isAssignableFrom(cls) && cls2.isAssignableFrom(transcoderEntry.targetClass)) {
                return transcoderEntry.transcoder;
            }
        }
        // No entry whose source accepts cls and whose target fits cls2 means the lookup fails with
        // an exception instead of returning null.
        throw new IllegalArgumentException("No transcoder registered to transcode from " + cls + " to " + cls2);
    }

    public static final class TranscoderEntry<Z, R> {
        public final Class<Z> sourceClass;
        public final Class<R> targetClass;
        public final Transcoder<Z, R> transcoder;

        public TranscoderEntry(Class<Z> sourceClass, Class<R> targetClass, Transcoder<Z, R> transcoder) {
            this.sourceClass = sourceClass;
            this.targetClass = targetClass;
            this.transcoder = transcoder;
        }
    }
}
