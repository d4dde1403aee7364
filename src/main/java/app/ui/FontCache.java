/*
 * Loads font files from the assets fonts folder and applies them to views named by an XML
 * attribute. Each Typeface is cached by file name in a shared map of soft references, and every
 * read and write happens under a lock on that map.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class FontCache {
    // Typefaces are held softly so they can be reclaimed under memory pressure
    public static final HashMap typefaceCache = new HashMap();
    public static final String TAG = FontCache.class.getSimpleName();

    public static Typeface loadTypeface(Context context, String fontName) {
        synchronized (typefaceCache) {
            if (typefaceCache.get(fontName) != null) {
                SoftReference softReference = (SoftReference) typefaceCache.get(fontName);
                // A cleared soft reference falls through to a reload, and the new entry replaces
                // the stale one.
                if (softReference.get() != null) {
                    return (Typeface) softReference.get();
                }
            }
            // The name is a path under fonts/, so Lato.ttf loads fonts/Lato.ttf; a missing asset
            // makes createFromAsset throw.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/".concat(String.valueOf(fontName)));
            typefaceCache.put(fontName, new SoftReference(typeface));
            return typeface;
        }
    }

    public static void applyTypeface(View view, Context context, AttributeSet attributeSet, int[] attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrs);
        // Only index 0 of the styleable array is read, so the font attribute must be its first
        // entry.
        String fontName = typedArray.getString(0);
        // A null or empty name leaves the view's typeface untouched.
        if (!StringUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = loadTypeface(context, fontName);
                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(typeface);
                } else if (view instanceof Button) {
                    ((Button) view).setTypeface(typeface);
                }
            } catch (Exception e) {
                // Failures are logged, not rethrown, so the view keeps its current typeface and
                // the recycle below still runs.
                EventHub eventHub = EventHub.getInstance();
                String tag = TAG;
                String message = "Could not get typeface: " + fontName;
                eventHub.error(tag, message, e);
            }
        }
        typedArray.recycle();
    }
}
