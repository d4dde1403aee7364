/*
 * Builds a focusable leanback card whose main image is a Fresco drawee, with an optional info area
 * holding title, content, air time and a badge image, laid out in the constructor from the theme's
 * card-type bits. The card also carries a badge view, an OTT identifier image, a playback progress
 * bar, a selection arrow and border, placeholder text and an optional inline video container.
 * Presenters fill and resize it through the setters; selection toggles the info area, arrow and
 * border, and the main image fades in once the card is attached to a window. Key events reach an
 * optional interceptor before normal handling, and resetCard clears a card for reuse.
 */
package com.symerex.client.connect.tv.presenters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import app.connect.component.ConnectComponentImpl;
import seasons.RetryLoader;
import app.ui.rows.KeyEventInterceptor;
import cards.Recyclable;
import app.ui.rows.RemoteKeyView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.tv.EpgBatch;
import com.symerex.client.util.StringUtils;


public class DraweeCardView extends BaseCardView implements Recyclable, RemoteKeyView {
    public BadgeView badgeView;
    public ImageView badgeImageView;
    public SimpleDraweeView ottIdentifierImageView;
    /**
     * Set from the theme's card type: noInfoArea when the type is 0, hasTitle from its 1 bit and
     * hasContent from its 2 bit.
     */
    public boolean noInfoArea;
    public boolean hasTitle;
    public boolean hasContent;
    /**
     * Null once the constructor removes it for a card type of 0; every method touching it checks
     * for that except addVideoView.
     */
    public ViewGroup infoField;
    public TextView titleView;
    public TextView contentView;
    public TextView contentAirTimeView;
    /**
     * Read from the card attributes only when the main image already has a drawable at
     * construction; otherwise it stays false and the info area is shown whatever the selection.
     */
    public boolean hideInfoWhenUnselected;
    public RelativeLayout container;
    public RetryLoader rowItemEventListener;
    public ProgressBar playbackStatusProgressBar;
    public SimpleDraweeView mainImageView;
    public ImageView selectionArrow;
    public ImageView selectionBorder;
    public TextView imagePlaceHolderInfo;
    public FrameLayout videoViewContainer;
    /**
     * Gets the first chance at every key event passed to dispatchKeyEvent.
     */
    public KeyEventInterceptor keyEventInterceptor;
    /**
     * Tracks window attachment so fadeInMainImage only animates while attached; a fade asked for
     * while detached leaves the alpha at 0 until onAttachedToWindow resumes it.
     */
    public boolean attachedToWindow;
    public boolean hasInfoArea;
    /**
     * When true, hideInfoArea leaves the info field as it is.
     */
    public boolean keepInfoArea;

    /**
     * Builds the whole view tree once; which info children exist is fixed here, since no other
     * method adds or removes title, content, air time or badge views.
     */
    public DraweeCardView(Context context, int themeResId) {
        // Wrapping the context in the theme makes the inflated layout and the styled attributes
        // below resolve against themeResId.
        super(new ContextThemeWrapper(context, themeResId));
        // An id is given only when none is set; -1 is View.NO_ID.
        if (getId() == -1) {
            setId(R.id.cardview);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Descendants cannot take focus, so D-pad focus always lands on the card itself and its
        // children only change their look.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.drawee_card_view, this);
        // The leanback image-card attributes give the card type at index 1 and the info area
        // background at index 0; this array is recycled on both the early-return path and the
        // normal path.
        TypedArray cardTypedArray = getContext().obtainStyledAttributes(themeResId, androidx.leanback.R.styleable.lbImageCardView);
        int cardType = cardTypedArray.getInt(1, 0);
        // The card type is a bit set: for example 3 gives title and content, while 13 gives a
        // title with a right badge, because the right-badge bit wins over the left one.
        this.noInfoArea = (cardType == 0);
        this.hasTitle = ((cardType & 0x1) == 1);
        this.hasContent = ((cardType & 0x2) == 2);

        this.container = ((RelativeLayout) findViewById(R.id.container));
        this.badgeView = ((BadgeView) findViewById(R.id.badge_drawee_layout));
        this.playbackStatusProgressBar = ((ProgressBar) findViewById(R.id.playback_status_progressbar));
        this.ottIdentifierImageView = ((SimpleDraweeView) findViewById(R.id.ott_identifier));
        this.mainImageView = ((SimpleDraweeView) findViewById(R.id.main_image));
        this.imagePlaceHolderInfo = ((TextView) findViewById(R.id.image_placeholder_info));

        // With no drawable from the layout, the image starts hidden and the card attributes are
        // not read at all.
        if (this.mainImageView.getDrawable() == null) {
            this.mainImageView.setVisibility(View.INVISIBLE);
        } else {
            TypedArray imageTypedArray = getContext().obtainStyledAttributes(themeResId, EpgBatch.cardViewAttrs);
            int backgroundResId = imageTypedArray.getResourceId(0, 0);
            // A theme background moves onto the image and the card's own background is cleared;
            // without one, the image shares the card's current background drawable.
            if (backgroundResId > 0) {
                setBackgroundColor(0);
                this.mainImageView.setBackgroundResource(backgroundResId);
            } else {
                this.mainImageView.setBackground(getBackground());
            }

            this.hideInfoWhenUnselected = imageTypedArray.getBoolean(1, false);
            imageTypedArray.recycle();
        }

        this.selectionArrow = ((ImageView) findViewById(R.id.selection_arrow));
        this.selectionBorder = ((ImageView) findViewById(R.id.selection_border));

        this.infoField = ((ViewGroup) findViewById(R.id.info_field));
        // Without an info area the view is removed and every info child stays null, so the title,
        // content, air-time, badge and info-background setters later return without effect.
        if (this.noInfoArea) {
            removeView(this.infoField);
            this.infoField = null;
            cardTypedArray.recycle();
            return;
        }
        // Bit 4 asks for a right badge and bit 8 for a left one.
        boolean badgeOnRight = (cardType & 0x4) == 4;
        // a left badge is only used when no right badge is requested
        boolean badgeOnLeft = !badgeOnRight && ((cardType & 0x8) == 8);
        RelativeLayout.LayoutParams layoutParams;
        // Children are inflated with the info field as parent but not attached, so they get its
        // RelativeLayout params, then added in the order title, content, badge, air time.
        if (this.hasTitle) {
            this.titleView = ((TextView) inflater.inflate(R.layout.lb_image_card_view_themed_title, this.infoField, false));
            this.infoField.addView(this.titleView);
        }
        if (this.hasContent) {
            this.contentView = ((TextView) inflater.inflate(R.layout.lb_image_card_view_themed_content, this.infoField, false));
            this.infoField.addView(this.contentView);
        }
        if ((badgeOnRight) || (badgeOnLeft)) {
            this.badgeImageView = ((ImageView) inflater.inflate(badgeOnLeft ? R.layout.lb_image_card_view_themed_badge_left : R.layout.lb_image_card_view_themed_badge_right, this.infoField, false));
            this.infoField.addView(this.badgeImageView);
        }
        // Only a title-only card with a badge places the title against the badge, using one rule
        // for a left badge and another for a right one.
        if ((this.hasTitle) && (!this.hasContent) && (this.badgeImageView != null)) {
            layoutParams = (RelativeLayout.LayoutParams) this.titleView.getLayoutParams();
            if (badgeOnLeft) {
                layoutParams.addRule(17, this.badgeImageView.getId());
            } else {
                layoutParams.addRule(16, this.badgeImageView.getId());
            }
            this.titleView.setLayoutParams(layoutParams);
        }
        if (this.hasContent) {
            layoutParams = (RelativeLayout.LayoutParams) this.contentView.getLayoutParams();
            // Content without a title is pinned to the top of the info area; with a left badge its
            // two inherited start rules are dropped and it is anchored to the badge instead.
            if (!this.hasTitle) {
                layoutParams.addRule(10);
            }
            if (badgeOnLeft) {
                layoutParams.removeRule(16);
                layoutParams.removeRule(20);
                layoutParams.addRule(17, this.badgeImageView.getId());
            }
            this.contentView.setLayoutParams(layoutParams);
        }
        if (this.hasContent) {
            // The air-time line exists only when content does and is placed relative to the
            // content view.
            this.contentAirTimeView = ((TextView) inflater.inflate(R.layout.lb_image_card_view_themed_date_time, this.infoField, false));
            this.infoField.addView(this.contentAirTimeView);
            layoutParams = (RelativeLayout.LayoutParams) this.contentAirTimeView.getLayoutParams();
            layoutParams.addRule(3, this.hasContent ? this.contentView.getId() : this.titleView.getId());
            this.contentAirTimeView.setLayoutParams(layoutParams);
        }
        // The badge is aligned against the content when present, else the title; with neither it
        // keeps the rules from its own layout.
        if (this.badgeImageView != null) {
            layoutParams = (RelativeLayout.LayoutParams) this.badgeImageView.getLayoutParams();
            if (this.hasContent) {
                layoutParams.addRule(8, this.contentView.getId());
            } else if (this.hasTitle) {
                layoutParams.addRule(8, this.titleView.getId());
            }
            this.badgeImageView.setLayoutParams(layoutParams);
        }
        Drawable infoAreaBackground = cardTypedArray.getDrawable(0);
        if (infoAreaBackground != null) {
            setInfoAreaBackground(infoAreaBackground);
        }
        // A badge with no drawable from its layout is taken out of layout until setBadgeImage
        // gives it one.
        if ((this.badgeImageView != null) && (this.badgeImageView.getDrawable() == null)) {
            this.badgeImageView.setVisibility(View.GONE);
        }
        cardTypedArray.recycle();

        // Applies the initial selection state as setSelected does, so a card built unselected with
        // hideInfoWhenUnselected starts with a transparent background and an invisible info area.
        boolean selected = isSelected();
        if ((!selected) && (this.hideInfoWhenUnselected)) {
            setBackgroundColor(0);
        }
        if (this.infoField != null) {
            boolean showInfo = (selected) || (!this.hideInfoWhenUnselected);
            this.infoField.setVisibility(showInfo ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public final void hideSelection() {
        this.selectionArrow.setVisibility(View.GONE);
        this.selectionBorder.setVisibility(View.GONE);
        this.playbackStatusProgressBar.setTranslationY(0.0F);
    }

    @Override
    public final void showSelection() {
        this.selectionArrow.setVisibility(View.VISIBLE);
        this.selectionBorder.setVisibility(View.VISIBLE);
        // Lifts the progress bar 10 px while selected; the arrow is raised 8 px only when the
        // progress bar is visible, and reset to 0 otherwise.
        this.playbackStatusProgressBar.setTranslationY(-10.0F);
        if (this.playbackStatusProgressBar.getVisibility() == View.VISIBLE) {
            this.selectionArrow.setTranslationY(-8.0F);
        } else {
            this.selectionArrow.setTranslationY(0.0F);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // If the interceptor consumes the event, normal view dispatch is skipped entirely; without
        // an interceptor or when it declines, the standard path runs.
        return ((this.keyEventInterceptor != null) && (this.keyEventInterceptor.handleKeyEvent(event))) || (super.dispatchKeyEvent(event));
    }

    /**
     * Always starts from full transparency; when not attached no animation starts, and
     * onAttachedToWindow later restarts the fade because the alpha is still 0.
     */
    public final void fadeInMainImage() {
        this.mainImageView.setAlpha(0.0F);
        if (this.attachedToWindow) {
            // The fade length comes from an integer resource, taken in milliseconds as
            // ViewPropertyAnimator expects.
            this.mainImageView.animate().alpha(1.0F).setDuration(this.mainImageView.getResources().getInteger(R.integer.tv_fade_in_delay));
        }
    }

    /** Clears what a recycled card still shows of its previous item: main image, badge, progress and inline video. */
    public final void resetCard() {
        // Clearing the drawee controller unbinds the previous image from this view;
        // setBadgeImage(null) also hides the badge, or does nothing when the card has no badge
        // view.
        this.mainImageView.setController(null);
        setBadgeImage(null);
        if (this.playbackStatusProgressBar != null) {
            this.playbackStatusProgressBar.setVisibility(View.GONE);
        }
        if (this.videoViewContainer != null) {
            this.videoViewContainer.setVisibility(View.GONE);
        }
    }

    public final void hideInfoArea() {
        // The field becomes GONE, so unlike the INVISIBLE used for selection it gives up its
        // layout space; a later setSelected call makes it VISIBLE or INVISIBLE again.
        if ((this.infoField != null) && (!this.keepInfoArea)) {
            this.infoField.setVisibility(View.GONE);
        }
    }

    /**
     * Needs an info area, since the info field's padding is cleared first; each call builds a new
     * container and stores it in videoViewContainer.
     */
    public final void addVideoView(int width, int height) {
        this.infoField.setPadding(0, 0, 0, 0);
        this.videoViewContainer = new FrameLayout(getContext());
        this.videoViewContainer.setId(R.id.inline_player_video_view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.TOP;
        this.videoViewContainer.setLayoutParams(layoutParams);
        this.videoViewContainer.setBackgroundColor(getResources().getColor(R.color.mediaplayer_recentlywatched_background));
        // Inserted at index 0 so it is drawn beneath the container's other children, and left GONE
        // until a caller shows it.
        this.container.addView(this.videoViewContainer, 0);
        this.videoViewContainer.setVisibility(View.GONE);
    }

    /**
     * Null when the card has no badge view or the badge holds no drawable.
     */
    public Drawable getBadgeImage() {
        if (this.badgeImageView == null) {
            return null;
        }
        return this.badgeImageView.getDrawable();
    }

    public BadgeView getBadgeView() {
        return this.badgeView;
    }

    public RelativeLayout getContainer() {
        return this.container;
    }

    /**
     * Returns an empty string rather than null when there is no air-time view, unlike
     * getContentText and getTitleText, which return null.
     */
    public CharSequence getContentAirTimeText() {
        return this.contentAirTimeView != null ? this.contentAirTimeView.getText() : "";
    }

    public CharSequence getContentText() {
        return this.contentView == null ? null : this.contentView.getText();
    }

    public TextView getImagePlaceHolderInfo() {
        return this.imagePlaceHolderInfo;
    }

    public Drawable getInfoAreaBackground() {
        if (this.infoField != null) {
            return this.infoField.getBackground();
        }
        return null;
    }

    public Drawable getMainImage() {
        if (this.mainImageView == null) {
            return null;
        }
        return this.mainImageView.getDrawable();
    }

    public final SimpleDraweeView getMainImageView() {
        return this.mainImageView;
    }

    public SimpleDraweeView getOttIdentifierImageView() {
        return this.ottIdentifierImageView;
    }

    public ProgressBar getPlaybackStatusProgressBar() {
        return this.playbackStatusProgressBar;
    }

    public CharSequence getTitleText() {
        return this.titleView == null ? null : this.titleView.getText();
    }

    public FrameLayout getVideoViewContainer() {
        return this.videoViewContainer;
    }

    /**
     * The size is applied only while the identifier is VISIBLE, so callers must make it visible
     * first; a call on a hidden identifier is dropped, not remembered.
     */
    public final void setIdentifierSize(int width, int height) {
        if ((this.ottIdentifierImageView != null) && (this.ottIdentifierImageView.getVisibility() == View.VISIBLE)) {
            ViewGroup.LayoutParams layoutParams = this.ottIdentifierImageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            this.ottIdentifierImageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returning false tells the framework it may draw this view with alpha without an offscreen
     * layer.
     */
    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * The image and its placeholder get the full size; the info field only takes the width, and
     * the selection border is resized only when an info area exists. For example 300 by 170 makes
     * the info field 300 wide with its height unchanged.
     */
    public final void setImageSize(int width, int height) {
        if (this.mainImageView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = this.mainImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.mainImageView.setLayoutParams(layoutParams);

        layoutParams = this.imagePlaceHolderInfo.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.imagePlaceHolderInfo.setLayoutParams(layoutParams);
        if (this.infoField != null) {
            layoutParams = this.infoField.getLayoutParams();
            layoutParams.width = width;
            this.infoField.setLayoutParams(layoutParams);

            layoutParams = this.selectionBorder.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            this.selectionBorder.setLayoutParams(layoutParams);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachedToWindow = true;
        // A fade asked for while detached left the alpha at 0; resuming here makes the image
        // visible.
        if (this.mainImageView.getAlpha() == 0.0F) {
            fadeInMainImage();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        this.attachedToWindow = false;
        // Cancelling and restoring full alpha means a card attached again later shows its image at
        // once instead of staying transparent or fading again.
        this.mainImageView.animate().cancel();
        this.mainImageView.setAlpha(1.0F);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus changes are passed on to the badge view as well, after the card's own handling.
        this.badgeView.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.keyEventInterceptor != null) {
            this.keyEventInterceptor.getClass();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.keyEventInterceptor != null) {
            this.keyEventInterceptor.getClass();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Visibility follows the drawable: VISIBLE with one, GONE with null.
     */
    public void setBadgeImage(Drawable drawable) {
        if (this.badgeImageView == null) {
            return;
        }
        this.badgeImageView.setImageDrawable(drawable);
        if (drawable != null) {
            this.badgeImageView.setVisibility(View.VISIBLE);
        } else {
            this.badgeImageView.setVisibility(View.GONE);
        }
    }

    public void setContentAirTimeText(CharSequence text) {
        if (this.contentAirTimeView == null) {
            return;
        }
        this.contentAirTimeView.setText(text);
    }

    public void setContentText(CharSequence text) {
        if (this.contentView == null) {
            return;
        }
        this.contentView.setText(text);
    }

    public void setHasInfoArea(boolean hasInfoArea) {
        this.hasInfoArea = hasInfoArea;
    }

    /**
     * setIdentifierSize only takes effect after this has made the identifier VISIBLE.
     */
    public void setIdentifierVisibility(int visibility) {
        this.ottIdentifierImageView.setVisibility(visibility);
    }

    public void setImagePlaceHolderInfo(String info) {
        this.imagePlaceHolderInfo.setVisibility(View.VISIBLE);
        this.imagePlaceHolderInfo.setText(info);
        // The text is compared with the network config's resolved see-more title: an exact match
        // gets the see-more style, and any other text, including null, gets the normal overlay
        // style.
        if (AppManager.component.getNetworkConfig().getResolvedString(R.string.module_see_more_title).equals(info)) {
            this.imagePlaceHolderInfo.setTextAppearance(getContext(), R.style.SeeMoreText);
        } else {
            this.imagePlaceHolderInfo.setTextAppearance(getContext(), R.style.PlaceHolderImageOverlayTextStyle);
        }
    }

    public void setInfoAreaBackground(Drawable drawable) {
        if (this.infoField != null) {
            this.infoField.setBackground(drawable);
        }
    }

    public void setInfoAreaBackgroundColor(int color) {
        if (this.infoField != null) {
            this.infoField.setBackgroundColor(color);
        }
    }

    @Override
    public KeyEventInterceptor getKeyEventInterceptor() {
        return this.keyEventInterceptor;
    }

    @Override
    public void setKeyEventInterceptor(KeyEventInterceptor keyEventInterceptor) {
        this.keyEventInterceptor = keyEventInterceptor;
    }

    /**
     * A null drawable cancels any fade, restores full alpha, hides the image and clears its URI; a
     * non-null one is shown and faded in from alpha 0.
     */
    public void setMainImage(Drawable drawable) {
        if (this.mainImageView == null) {
            return;
        }
        this.mainImageView.setImageDrawable(drawable);
        if (drawable == null) {
            this.mainImageView.animate().cancel();
            this.mainImageView.setAlpha(1.0F);
            this.mainImageView.setVisibility(View.INVISIBLE);
            this.mainImageView.setImageURI((Uri) null);
        } else {
            this.mainImageView.setVisibility(View.VISIBLE);
            fadeInMainImage();
        }
    }

    public void setMainImageAdjustViewBounds(boolean adjustViewBounds) {
        if (this.mainImageView == null) {
            return;
        }
        this.mainImageView.setAdjustViewBounds(adjustViewBounds);
    }

    public void setMainImageScaleType(ImageView.ScaleType scaleType) {
        if (this.mainImageView == null) {
            return;
        }
        this.mainImageView.setScaleType(scaleType);
    }

    public void setRowItemEventListener(RetryLoader listener) {
        this.rowItemEventListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Same rule as at the end of the constructor: the info field shows when selected or when
        // hideInfoWhenUnselected is off, and otherwise turns INVISIBLE so the card keeps its size.
        if ((!selected) && (this.hideInfoWhenUnselected)) {
            setBackgroundColor(0);
        }
        if (this.infoField != null) {
            boolean showInfo = (selected) || (!this.hideInfoWhenUnselected);
            this.infoField.setVisibility(showInfo ? View.VISIBLE : View.INVISIBLE);
        }
        if (this.rowItemEventListener != null && selected) {
            getTag();
        }
    }

    public void setTitleText(CharSequence text) {
        if (this.titleView == null) {
            return;
        }
        // Null or empty text, as judged by StringUtils.isEmpty, is written as an empty string.
        if (!StringUtils.isEmpty(text)) {
            this.titleView.setText(text);
        } else {
            this.titleView.setText("");
        }
    }
}
