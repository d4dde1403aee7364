/*
 * Shared dialog reference plus showing flag, updated by the show and dismiss wrappers.
 */
package app.ui;

import android.app.Dialog;

public final class DialogHolder {
    public Dialog dialog;
    public boolean showing;
}
