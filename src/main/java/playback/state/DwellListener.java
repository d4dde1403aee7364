package playback.state;

/**
 * The feature flags part of a settings snapshot. The parser that fills it is out of the build and
 * nothing reads it, so it has no members.
 */
public final class DwellListener {
}
