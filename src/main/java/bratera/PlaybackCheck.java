/*
 * Contract for one playback precondition: a type code, an immediate check, an interactive prompt,
 * and whether the check blocks.
 */
package bratera;

import io.reactivex.rxjava3.core.Observable;

public interface PlaybackCheck {
    Observable<Boolean> checkAllowed();

    int getType();

    boolean isBlocking();

    Observable<Boolean> prompt();
}
