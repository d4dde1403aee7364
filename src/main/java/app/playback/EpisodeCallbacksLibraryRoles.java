package app.playback;

import com.google.common.collect.x_2;

import entries.Entry;

import holders.ValueHolder;

import personalization.PersonalizationStateServiceImpl;

/*
 * The Function role that R8 merged into EpisodeCallbacks from a library (a held value's class name,
 * a personalization entry's value). No call site in the tree uses it, and its classes are absent, so
 * it is kept here as it was, out of the build; EpisodeCallbacks serves the Action1 kinds.
 */
final class EpisodeCallbacksLibraryRoles implements com.google.common.base.Function {
    public final int type;

    EpisodeCallbacksLibraryRoles(int i) {
        this.type = i;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                // Type 0 yields the class simple name of the held value.
                return ((ValueHolder) obj).getValue().getClass().getSimpleName();
            default:
                Entry entry = (Entry) obj;
                x_2<Entry> authority = PersonalizationStateServiceImpl.AUTHORITY;
                // The AUTHORITY read is unused; only the entry value is returned.
                return entry.value;
        }
    }
}
