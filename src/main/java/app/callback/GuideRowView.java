/*
 * Row view that InlineInfoPresenter binds, focuses, marks pending, links focus-up to the anchor,
 * and checks for visibility.
 */
package app.callback;

import android.view.View;
import android.view.ViewGroup;

public interface GuideRowView {

    void attachView(View view);

    boolean canFocus();

    void focus();

    ViewGroup getView();

    boolean isVisible();

    void setFocusUpView(View view);

    void setOnNavigateDownListener(Runnable runnable);

    void setOnNavigateUpListener(Runnable runnable);

    void setPendingUpdate(boolean pending);

    void hide();
}
