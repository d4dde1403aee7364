/*
 * Holds a Context together with a mutable label and an enabled flag that starts false.
 */
package app.settings3;

import android.content.Context;

public final class ContextHolder {
    public final Context context;
    public String label;
    public boolean enabled = false;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
