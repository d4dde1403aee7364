/*
 * Fits cast and description text into a content card's fixed height once the card has been laid
 * out. applyTextLayout registers a one-shot pre-draw listener on the holder's root. When it runs,
 * it measures both texts at unlimited lines, decides whether they fit together, then sets each
 * view's line limit, text and visibility. Last, it shows the badge if the last line of either text
 * ends in an ellipsis. The public fields hold these measurements and decisions, and are filled
 * only once the listener has run, not when applyTextLayout returns.
 */
package app.images;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.metadata.MetadataTemplate;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.util.StringUtils;

/**
 * Calculates the amount of lines available for a description text, removing empty spaces.
 */
public final class ContentTextLayout {

    /**
     * Maximum number of lines that a TextView can support for the description text.
     */
    public static final int maxLines = AppManager.isMobile() ? 3 : 6;

    /** The computed height, in pixels, of text set on the cast view. */
    public int castTextHeight;

    /**
     * The computed line count of text set on the cast view.
     */
    public int castLineCount;

    /** The computed height, in pixels, of text set on the description view. */
    public int descriptionTextHeight;

    /**
     * The computed line count of text set on the description view.
     */
    public int descriptionLineCount;

    /**
     * The cast text height (computed), in pixels, to be used when fitting the description.
     */
    public int castHeightUsed;

    /**
     * Indicates if the description text fits in the remaining space in the view.
     */
    public boolean descriptionFits;

    /**
     * Indicates if the cast view is present and the cast should be shown for the content.
     */
    public boolean hasCast;

    /**
     * Applies the best text layout in the views to display their content like cast and descriptions.
     *
     * @param holder  the view holder with all the views
     * @param content the data model
     */
    public void applyTextLayout(final ContentViewHolder holder, final ContentData content) {
        final ViewGroup root = (ViewGroup) holder.getRootView();
        final TextView castView = holder.getCastView();
        final TextView descriptionView = holder.getDescriptionView();
        final TextView badgeView = holder.getBadgeView();

        // The work waits for the pre-draw pass because the root's width and height are only known
        // after layout; before that they read zero.
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it run once; left registered, it would run
                // again on every frame and keep resetting the views it changes.
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                int viewHeight = root.getHeight();
                int paddingHeight = root.getPaddingTop() + root.getPaddingBottom();
                // Space available for text: the root's height minus its top and bottom padding.
                int computedHeight = viewHeight - paddingHeight;
                String cast = TokenTranslationMaps.translate(content, "cast_crew");
                // Aired episodes show their original air date in front of the description
                String airDate = "";
                // Only an episode with a known original air date (Long.MIN_VALUE means none),
                // whose air time has passed and that is not airing now, gets the date prefix.
                if (content.contentKind == ContentData.ContentType.EPISODE
                        && ContentDataUtils.getOriginalAirDate(content) != Long.MIN_VALUE
                        && RecordingUtils.getTimeUntilAir(content) < 0L
                        && !content.isAiringNow()) {
                    airDate = MetadataTemplate.format(content, "{original_air_date_mmdd}") + " ";
                }
                // A null translated description becomes an empty string, so the result is the air
                // date alone or empty.
                String description = airDate + java.util.Objects.toString(TokenTranslationMaps.translate(content, "description"), "");

                //Set the initial size
                hasCast = castView != null
                        && !(content.refType.equals("shared_ref")
                        && content.contentKind == ContentData.ContentType.EPISODE);
                int castTotalMargin = 0;
                // Shared-reference episodes never show cast, even when a cast view exists.
                if (hasCast) {
                    if (castView != null && StringUtils.isNotEmpty(cast)) {
                        castView.setVisibility(View.VISIBLE);
                        castView.setMaxLines(Integer.MAX_VALUE);
                        castView.setText(cast);
                        // Measuring at an exact width, unspecified height and no line limit gives
                        // the cast's full natural height and line count, which later steps treat
                        // as the cost of showing it.
                        castView.measure(measureContentWidth(root, castView),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        castTextHeight = castView.getMeasuredHeight();
                        castLineCount = castView.getLineCount();
                        // Hidden again after measuring; the final visibility is chosen below.
                        castView.setVisibility(View.GONE);
                    }
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) castView.getLayoutParams();
                    // The cast margins count whenever the cast is allowed, even if the cast text
                    // is empty.
                    castTotalMargin = params.topMargin + params.bottomMargin;
                }

                int descriptionTotalMargin = 0;
                if (descriptionView != null && StringUtils.isNotEmpty(description)) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    descriptionView.setText(description);
                    descriptionView.measure(measureContentWidth(root, descriptionView),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    descriptionTextHeight = descriptionView.getMeasuredHeight();
                    descriptionLineCount = descriptionView.getLineCount();
                    descriptionView.setVisibility(View.GONE);
                }
                if (descriptionView != null) {
                    ViewGroup.MarginLayoutParams desParams = (ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams();
                    descriptionTotalMargin = desParams.topMargin + desParams.bottomMargin;
                }
                // The full heights plus vertical margins are compared against the space: cast 40,
                // description 120 and margins 8 and 12 give 180, which fits a space of 200 but not
                // one of 160.
                descriptionFits = (descriptionTextHeight + castTextHeight + castTotalMargin + descriptionTotalMargin) <= computedHeight;

                if (castView != null) {
                    if (hasCast && StringUtils.isNotEmpty(cast)) {
                        // Average height of one cast line, e.g. 60 pixels over 3 lines gives 20.
                        int lineLength = castTextHeight / castLineCount;
                        // On mobile the cast gets a limit of 2 lines, even when it measured one
                        // line; elsewhere it gets 2 if everything fits, else 1. This local hides
                        // the static maxLines only inside this block.
                        int maxLines = AppManager.isMobile() ? Math.min(castLineCount + 1, 2) : (descriptionFits ? 2 : 1);
                        // Height reserved for the cast at its limited line count, e.g. 20 times 1
                        // plus margins, which the description fitting below subtracts.
                        castHeightUsed = (lineLength * maxLines) + castTotalMargin;
                        castView.setMaxLines(maxLines);
                        castView.setText(cast);
                        castView.setVisibility(View.VISIBLE);
                    } else {
                        castView.setVisibility(View.GONE);
                    }
                }

                if (descriptionView != null && StringUtils.isNotEmpty(description)) {
                    if (!AppManager.isMobile()) {
                        if (descriptionFits) {
                            // When everything fits, the description keeps all its measured lines.
                            descriptionView.setMaxLines(descriptionLineCount);
                        } else {
                            if (AppManager.isTablet()) {
                                if (descriptionLineCount > 1) {
                                    // Dropping one line from the count raises the per-line height
                                    // computed below, so tablets get fewer description lines.
                                    descriptionLineCount--;
                                }
                            }
                            int heightRemaining = computedHeight - castHeightUsed - descriptionTotalMargin;
                            // Ceiling division gives the per-line height, and the cap applied is
                            // the static maxLines. Space 200 minus cast 30 and margins 10 leaves
                            // 160; 250 pixels over 10 lines is 25 per line, so 160 / 25 allows 6,
                            // capped at 6. On a tablet the count drops to 9, giving 28 per line
                            // and 5 lines.
                            int descriptionCommonLineHeight = (descriptionTextHeight + descriptionLineCount - 1) / descriptionLineCount;
                            descriptionView.setMaxLines(Math.min((heightRemaining / descriptionCommonLineHeight), maxLines));
                        }
                    } else {
                        // On mobile the limit is one more than the measured count, capped at 3,
                        // e.g. 1 measured line allows 2.
                        descriptionView.setMaxLines(Math.min(descriptionLineCount + 1, maxLines));
                    }
                    descriptionView.setText(description);
                    descriptionView.setVisibility(View.VISIBLE);
                } else if (descriptionView != null) {
                    descriptionView.setVisibility(View.GONE);
                }

                // The badge is shown when the description or the cast text got ellipsized
                if (badgeView != null) {
                    boolean showBadge = false;
                    boolean isLastLineEllipsized = false;
                    // Only the last line of each view's current Layout is checked for ellipsized
                    // characters; the cast is checked only when the description's last line is not
                    // ellipsized.
                    Layout descriptionLayout = descriptionView != null ? descriptionView.getLayout() : null;
                    if (descriptionLayout != null) {
                        int lineCount = descriptionLayout.getLineCount();
                        if (lineCount > 0 && descriptionLayout.getEllipsisCount(lineCount - 1) > 0) {
                            isLastLineEllipsized = true;
                        }
                    }
                    if (isLastLineEllipsized) {
                        showBadge = true;
                    } else {
                        if (castView != null) {
                            Layout castLayout = castView.getLayout();
                            if (castLayout != null) {
                                int lineCount = castLayout.getLineCount();
                                if (lineCount > 0 && castLayout.getEllipsisCount(lineCount - 1) > 0) {
                                    isLastLineEllipsized = true;
                                }
                            }
                        }
                        if (isLastLineEllipsized) {
                            showBadge = true;
                        }
                    }

                    badgeView.setVisibility(showBadge ? View.VISIBLE : View.GONE);
                }
                // Returning false cancels this draw pass, so the frame is drawn again with the new
                // line limits and visibilities.
                return false;
            }
        };

        root.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Measures content view width.
     *
     * @return measured width
     */
    public static int measureContentWidth(ViewGroup root, TextView view) {
        int originalWidth = view.getWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int horizontalMargin = params.rightMargin + params.leftMargin;
        int computedWidth = root.getWidth();
        int paddingWidth = root.getPaddingLeft() + root.getPaddingRight();
        // The width available to the view: root width minus the root's horizontal padding and the
        // view's horizontal margins, e.g. 500 - 40 - 20 = 440.
        int totalMargin = computedWidth - (horizontalMargin + paddingWidth);
        // EXACTLY makes the text wrap at this width, so the measured line count matches it.
        int mode = View.MeasureSpec.EXACTLY;
        // The view's own width is used if it is set and no wider than the available space;
        // otherwise, such as before layout when it is zero, the available width is used.
        int widthMeasureSpec = (originalWidth > 0 && originalWidth <= totalMargin) ? originalWidth : totalMargin;
        return View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, mode);
    }
}
