package bratera;

import li.n_2;

/**
 * A gate run before playback; checkAllowed tests silently, prompt lets the user resolve a failure,
 * and getType identifies the check.
 */
public interface PlaybackCheck {
    n_2<Boolean> checkAllowed();

    int getType();

    boolean isBlocking();

    n_2<Boolean> prompt();
}
