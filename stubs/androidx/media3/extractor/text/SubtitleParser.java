// Stand-in for androidx.media3 (not served): a subtitle parser and its factory, handed to extractor factories.
package androidx.media3.extractor.text;

public interface SubtitleParser {
    interface Factory {
    }
}
