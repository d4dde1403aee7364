/*
 * Holds guide rows; InlineInfoPresenter removes a dismissed row from it.
 */
package app.callback;

public interface InlineInfoHost {

    void addView(GuideRowView guideRowView);

    void clear();

    void removeView(GuideRowView guideRowView);
}
