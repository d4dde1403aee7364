package playback.state;

/**
 * The app settings part of a settings snapshot. The parser that fills it is out of the build and
 * nothing reads it, so it has no members.
 */
public final class EncodedMessage {
}
