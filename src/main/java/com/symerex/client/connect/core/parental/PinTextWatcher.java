/*
 * Mirrors the hidden EditText of a CustomPinEditTextView into its digit boxes after each edit. It
 * masks newly typed digits after a delay, moves the selection accent and reports the PIN once all
 * digits are entered. The new length is compared with the view's lastLength and stored at the end,
 * so each call sees only the change since the previous one.
 */
package com.symerex.client.connect.core.parental;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.util.StringUtils;

public final class PinTextWatcher implements TextWatcher {
    public final CustomPinEditTextView view;

    public PinTextWatcher(CustomPinEditTextView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Example with 4 digits: going from 2 to 3 characters starts at slot 2, writes the new
        // character and clears slot 3. Deleting from 3 to 2 starts at slot 1, leaves it as shown
        // and clears slots 2 and 3. An empty text starts at -1, which is mapped to slot 0.
        int length = editable.length();

        // Starts at the first newly entered digit, or at the last digit when none was added, and
        // clears every slot after it
        for (int i = length > view.lastLength ? view.lastLength : length - 1; i < view.digits; ++i) {
            boolean selected = false;
            if (length > 0 && length > i) {
                if (length > view.lastLength) {
                    final TextView digitView = (TextView) view.getChildAt(i);
                    digitView.setText(String.valueOf(editable.charAt(i)));
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // Runs 400 ms later on the main thread and replaces the shown digit
                            // with the mask only if the box still holds text, so a box cleared in
                            // the meantime stays empty.
                            String mask = view.mask;
                            if (mask != null && mask.length() > 0) {
                                if (StringUtils.isNotEmpty(digitView.getText())) {
                                    digitView.setText(view.mask);
                                }
                            }
                        }
                    }, 400L);
                }
            } else {
                ((TextView) view.getChildAt(i > 0 ? i : 0)).setText("");
            }

            // Selection changes only while the EditText has focus. Type 1 selects every box, and
            // type 2 selects the box at index length (the next to fill), or the last box once all
            // are filled; any other type deselects the box.
            if (view.editText.hasFocus()) {
                View digitView = view.getChildAt(i > 0 ? i : 0);
                switch (view.accentType) {
                    case 1:
                        selected = true;
                        break;
                    case 2:
                        if (i == length) {
                            selected = true;
                        } else if (i == view.digits - 1 && length == view.digits) {
                            selected = true;
                        }
                        break;
                    default:
                        break;
                }

                digitView.setSelected(selected);
            }
        }

        if (length == view.digits) {
            CustomPinEditTextView.OnPinEnteredListener listener = view.onPinEnteredListener;
            if (listener != null) {
                listener.onQueryChanged(editable.toString());
            }
        }

        // The length is stored last, so the next call can tell added characters from removed ones.
        view.lastLength = length;
    }
}
