// Stand-in for androidx.media3 (not served): thrown when the DRM keys of a session have expired.
package androidx.media3.exoplayer.drm;

public final class KeysExpiredException extends Exception {
}
