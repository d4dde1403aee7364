// Stand-in for androidx.media3 (not served): an extractor of media samples; nothing here reads media, so it has no members.
package androidx.media3.extractor;

public interface Extractor {
}
