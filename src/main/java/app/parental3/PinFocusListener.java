/*
 * Updates a PIN entry's digit circles when its text field gains or loses focus, then forwards the
 * event to the view's own focus listener.
 */
package app.parental3;

import android.view.View;

import com.symerex.client.connect.core.parental.CustomPinEditTextView;

@SuppressWarnings("all")
public final class PinFocusListener implements android.view.View.OnFocusChangeListener {
    public final CustomPinEditTextView pinView;

    public PinFocusListener(final CustomPinEditTextView pinView) {
        this.pinView = pinView;
    }

    @Override
    public void onFocusChange(final View v,
                              final boolean hasFocus) {
        final CustomPinEditTextView pinView = this.pinView;
        final int nextCircle;
        // The typed length is the index of the next empty circle.
        nextCircle = pinView.editText.getText().length();

        for (int i = 0; i < pinView.digits; i++) {
            View circle = pinView.getChildAt(i);

            /*Select a circle according to the view's focus mode*/
            int status = pinView.accentType;
            boolean isFirstCircleWithFocus =
                status == 1 && hasFocus;
            // Accent type 1 selects every circle while focused, and type 2 selects only the next
            // empty circle, or the last circle once full (4 of 4 digits typed selects circle 3);
            // losing focus clears all of them.
            boolean isNextCircleWithFocus =
                status == 2 && (i == nextCircle || (i == pinView.digits - 1 && nextCircle == pinView.digits)) && hasFocus;

            circle.setSelected(isFirstCircleWithFocus || isNextCircleWithFocus);
        }

        // Keeps the caret after the last typed digit.
        pinView.editText.setSelection(nextCircle);

        if (pinView.focusChangeListener != null) {
            // The edit text is passed on, not the view that fired the event.
            pinView.focusChangeListener.onFocusChange(pinView.editText, hasFocus);
        }
    }
}
