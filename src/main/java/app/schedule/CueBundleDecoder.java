/*
 * Acts as a Guava Function with two modes, chosen by the type given at construction. Type 0 copies
 * a ListHolder's items into an ImmutableList. Any other value rebuilds a Cue from a Bundle. Each
 * Cue property is set only when its key is present, so the builder's defaults stand for absent
 * keys. Text spans are rebuilt onto a SpannableString from a list of span bundles.
 */
package app.schedule;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import holders.ListHolder;
import text.Cue;
import text.EmphasisSpan;
import text.LabelSpan;
import text.MarkerSpan;
import text.SpanBundleKeys;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class CueBundleDecoder implements Function {
    /**
     * 0 selects the list copy; every other value selects Bundle-to-Cue decoding.
     */
    public final int type;

    public CueBundleDecoder(int type) {
        this.type = type;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0:
                // ImmutableList.copyOf throws NullPointerException if items, or any element in it,
                // is null.
                return ImmutableList.copyOf(((ListHolder) obj).items);
            default:
                Bundle bundle = (Bundle) obj;
                String textKey = Cue.KEY_TEXT;
                Cue.Builder builder = new Cue.Builder();
                // Spans are read only when text is present, so a bundle with spans but no text
                // gives a Cue with no text at all.
                CharSequence charSequence = bundle.getCharSequence(Cue.KEY_TEXT);
                if (charSequence != null) {
                    builder.text = charSequence;
                    ArrayList parcelableArrayList = bundle.getParcelableArrayList(Cue.KEY_SPANS);
                    if (parcelableArrayList != null) {
                        Spannable spannable = SpannableString.valueOf(charSequence);
                        Iterator it = parcelableArrayList.iterator();
                        while (it.hasNext()) {
                            Bundle spanBundle = (Bundle) it.next();
                            int start = spanBundle.getInt(SpanBundleKeys.KEY_START);
                            int end = spanBundle.getInt(SpanBundleKeys.KEY_END);
                            int flags = spanBundle.getInt(SpanBundleKeys.KEY_FLAGS);
                            // A missing type key reads as -1, so missing and unknown span types
                            // fall through every branch and the span is dropped.
                            int spanType = spanBundle.getInt(SpanBundleKeys.KEY_TYPE, -1);
                            Bundle params = spanBundle.getBundle(SpanBundleKeys.KEY_PARAMS);
                            if (spanType != 1) {
                                if (spanType != 2) {
                                    if (spanType == 3) {
                                        spannable.setSpan(new MarkerSpan(), start, end, flags);
                                    }
                                } else {
                                    // Emphasis spans (type 2) need a params bundle; getClass() on
                                    // a null params throws NullPointerException before any span is
                                    // set.
                                    params.getClass();
                                    spannable.setSpan(new EmphasisSpan(params.getInt(EmphasisSpan.KEY_SHAPE), params.getInt(EmphasisSpan.KEY_FILL), params.getInt(EmphasisSpan.KEY_POSITION)), start, end, flags);
                                }
                            } else {
                                params.getClass();
                                // Label spans (type 1) need both params and a non-null label
                                // string, or NullPointerException is thrown.
                                spannable.setSpan(new LabelSpan((String) Objects.requireNonNull(params.getString(LabelSpan.KEY_LABEL)), params.getInt(LabelSpan.KEY_POSITION)), start, end, flags);
                            }
                        }
                        // The span-bearing copy replaces the plain text only when a span list
                        // exists; otherwise the bundle's CharSequence is kept as is.
                        builder.text = spannable;
                    }
                }
                // Alignments are stored as Serializable values; a value of another type stored
                // under these keys fails this cast with ClassCastException.
                Layout.Alignment textAlignment = (Layout.Alignment) bundle.getSerializable(Cue.KEY_TEXT_ALIGNMENT);
                if (textAlignment != null) {
                    builder.textAlignment = textAlignment;
                }
                Layout.Alignment multiRowAlignment = (Layout.Alignment) bundle.getSerializable(Cue.KEY_MULTI_ROW_ALIGNMENT);
                if (multiRowAlignment != null) {
                    builder.multiRowAlignment = multiRowAlignment;
                }
                // A Parcelable bitmap wins. The byte-array form is decoded only when no bitmap
                // object is stored, and decodeByteArray returns null for undecodable bytes,
                // leaving the Cue without a bitmap.
                Bitmap bitmap = (Bitmap) bundle.getParcelable(Cue.KEY_BITMAP);
                if (bitmap != null) {
                    builder.bitmap = bitmap;
                } else {
                    byte[] byteArray = bundle.getByteArray(Cue.KEY_BITMAP_BYTES);
                    if (byteArray != null) {
                        builder.bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    }
                }
                String lineKey = Cue.KEY_LINE;
                // The line and its type are applied as a pair. If only one of the two keys is
                // present, both are ignored.
                if (bundle.containsKey(lineKey)) {
                    String lineTypeKey = Cue.KEY_LINE_TYPE;
                    if (bundle.containsKey(lineTypeKey)) {
                        float line = bundle.getFloat(lineKey);
                        int lineType = bundle.getInt(lineTypeKey);
                        builder.line = line;
                        builder.lineType = lineType;
                    }
                }
                String lineAnchorKey = Cue.KEY_LINE_ANCHOR;
                if (bundle.containsKey(lineAnchorKey)) {
                    builder.lineAnchor = bundle.getInt(lineAnchorKey);
                }
                String positionKey = Cue.KEY_POSITION;
                if (bundle.containsKey(positionKey)) {
                    builder.position = bundle.getFloat(positionKey);
                }
                String positionAnchorKey = Cue.KEY_POSITION_ANCHOR;
                if (bundle.containsKey(positionAnchorKey)) {
                    builder.positionAnchor = bundle.getInt(positionAnchorKey);
                }
                String textSizeKey = Cue.KEY_TEXT_SIZE;
                // As with line, textSize and textSizeType are applied only when both keys exist.
                if (bundle.containsKey(textSizeKey)) {
                    String textSizeTypeKey = Cue.KEY_TEXT_SIZE_TYPE;
                    if (bundle.containsKey(textSizeTypeKey)) {
                        float textSize = bundle.getFloat(textSizeKey);
                        int textSizeType = bundle.getInt(textSizeTypeKey);
                        builder.textSize = textSize;
                        builder.textSizeType = textSizeType;
                    }
                }
                String sizeKey = Cue.KEY_SIZE;
                if (bundle.containsKey(sizeKey)) {
                    builder.size = bundle.getFloat(sizeKey);
                }
                String bitmapHeightKey = Cue.KEY_BITMAP_HEIGHT;
                if (bundle.containsKey(bitmapHeightKey)) {
                    builder.bitmapHeight = bundle.getFloat(bitmapHeightKey);
                }
                String windowColorKey = Cue.KEY_WINDOW_COLOR;
                // A stored window color sets windowColorSet to true here, but the next check
                // resets it unless the explicit flag is true. For example, a bundle with a color
                // but no KEY_WINDOW_COLOR_SET stores the color and leaves windowColorSet false.
                if (bundle.containsKey(windowColorKey)) {
                    builder.windowColor = bundle.getInt(windowColorKey);
                    builder.windowColorSet = true;
                }
                if (!bundle.getBoolean(Cue.KEY_WINDOW_COLOR_SET, false)) {
                    builder.windowColorSet = false;
                }
                String verticalTypeKey = Cue.KEY_VERTICAL_TYPE;
                if (bundle.containsKey(verticalTypeKey)) {
                    builder.verticalType = bundle.getInt(verticalTypeKey);
                }
                String shearDegreesKey = Cue.KEY_SHEAR_DEGREES;
                if (bundle.containsKey(shearDegreesKey)) {
                    builder.shearDegrees = bundle.getFloat(shearDegreesKey);
                }
                // The Cue is built from whichever fields were found; all others keep the builder's
                // defaults.
                return builder.build();
        }
    }
}
