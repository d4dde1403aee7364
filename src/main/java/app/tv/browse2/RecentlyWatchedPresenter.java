/*
 * Builds and binds resizable cards for a recently watched row. onCreateViewHolder reads card sizes
 * from resources and derives the focused sizes into fields that all cards share. onBindViewHolder
 * loads the image or a placeholder, an optional provider logo and the text lines, then attaches a
 * CardFocusListener. Focus changes return through onFocusChange, which starts a
 * CardResizeAnimation toward the focused or normal size. The animation listener applies the final
 * size when the animation ends, and a posted CardSizeRunnable resets the size if a shrink never
 * starts. For EPG listings the text data loads asynchronously, and unbind disposes that
 * subscription.
 */
package app.tv.browse2;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.leanback.widget.Presenter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgRepository;
import com.symerex.client.connect.core.epg.EpgTaskConsumer;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.ImageLoadListener;
import com.symerex.client.connect.core.util.metadata.MetadataTemplate;
import com.symerex.client.connect.tv.playback.InlinePlayerController;
import com.symerex.client.connect.tv.presenters.DraweeCardView;
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.MediaData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import app.callbacks.ActionDispatcher;
import app.connect.component.ConnectComponentImpl;
import app.support.utils.TimeFormatter;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import java.util.List;

public class RecentlyWatchedPresenter extends Presenter {
    /**
     * Normal card and identifier sizes in pixels. Every onCreateViewHolder call reads them again
     * from resources and overwrites them for all cards.
     */
    public int cardWidth;
    public int cardHeight;
    public int identifierWidth;
    public int identifierHeight;

    /**
     * Each focused size is the normal size times 1.447, truncated to an int. For example, a 200 px
     * card width becomes (int) 289.4 = 289 px.
     */
    public int focusedCardWidth;
    public int focusedCardHeight;
    public int focusedIdentifierWidth;
    public int focusedIdentifierHeight;

    /**
     * Set in onCreateViewHolder and used as the Fresco placeholder for every bound card that loads
     * an image.
     */
    public Drawable placeholderDrawable;
    public static final int DEFAULT_OFFSET = 0;
    public final TVRecordingEntryPoint recordingManager;
    /**
     * If set when a card is unbound, that card's views are reset and the field is cleared. Only
     * the first unbind after it is set uses it.
     */
    public InlinePlayerController playbackController;

    public RecentlyWatchedPresenter(TVRecordingEntryPoint recordingManager) {
        this.recordingManager = recordingManager;
    }

    public static final class RecentlyWatchedViewHolder
        extends Presenter.ViewHolder {
        /**
         * Holds the EPG program subscription that bindText creates for EPG listings.
         * onUnbindViewHolder disposes it and sets it to null.
         */
        public io.reactivex.rxjava3.disposables.Disposable subscription;

        public RecentlyWatchedViewHolder(DraweeCardView view) {
            super(view);
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // These resource reads run for every new holder. They update the shared size fields before
        // the card that uses them is built.
        Resources res = viewGroup.getResources();
        placeholderDrawable = res.getDrawable(R.drawable.placeholder_landscape);

        cardWidth = res.getDimensionPixelSize(R.dimen.tv_recently_watched_card_width);
        cardHeight = res.getDimensionPixelSize(R.dimen.tv_recently_watched_card_height);
        identifierWidth = res.getDimensionPixelSize(R.dimen.ott_identifier_card_width);
        identifierHeight = res.getDimensionPixelSize(R.dimen.ott_identifier_card_height);

        focusedIdentifierWidth = (int) (identifierWidth * 1.447F);
        focusedIdentifierHeight = (int) (identifierHeight * 1.447F);
        focusedCardWidth = (int) (cardWidth * 1.447F);
        focusedCardHeight = (int) (cardHeight * 1.447F);

        DraweeCardView cardView = new DraweeCardView(viewGroup.getContext(), R.style.RecentlyWatchedImageCardView);
        // The video view is sized to the focused card, and the container's height is fixed at the
        // focused height, so a growing card fits without the container changing height.
        cardView.addVideoView(focusedCardWidth, focusedCardHeight);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        RelativeLayout container = cardView.getContainer();
        container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.getLayoutParams().height = focusedCardHeight;
        container.setGravity(Gravity.CENTER);

        return new RecentlyWatchedViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Object item) {
        // The item must be a ContentData and the holder must come from onCreateViewHolder;
        // otherwise these casts throw.
        final ContentData data = (ContentData) item;
        final RecentlyWatchedViewHolder holder = (RecentlyWatchedViewHolder) viewHolder;
        final DraweeCardView cardView = (DraweeCardView) viewHolder.view;
        final SimpleDraweeView mainImageView = cardView.getMainImageView();
        boolean showPlaceholder = false;

        // The placeholder shows only when there is no subheading and the item has no images.
        boolean noSubheading = StringUtils.isEmpty(data.subheading);
        // For example, an empty subheading plus no images gives the placeholder. A non-empty
        // subheading takes the image path even when there are no images.
        if (noSubheading && !StringUtils.hasImages(data.getImages())) {
            showPlaceholder = true;
        }

        GenericDraweeHierarchy hierarchy = mainImageView.getHierarchy();
        // The placeholder path shows the plain title and the landscape placeholder resource, and
        // it starts no Fresco request.
        if (showPlaceholder) {
            cardView.setIdentifierSize(identifierWidth, identifierHeight);
            cardView.setImageSize(cardWidth, cardHeight);
            cardView.setImagePlaceHolderInfo(data.title);
            mainImageView.setImageResource(R.drawable.placeholder_landscape);
        } else {
            //set channel logo padding
            int padding = 0;
            // Channels get 30 px padding and FIT_CENTER, so the whole logo shows; other types get
            // 0 padding and CENTER_CROP, which fills the card. Setting 0 explicitly clears padding
            // a recycled view kept from an earlier channel.
            if (data.dataType == ContentData.Type.CHANNEL) {
                padding = 30;
            }
            mainImageView.setPadding(padding, padding, padding, padding);

            hierarchy.setActualImageScaleType(
                data.dataType == ContentData.Type.CHANNEL ? ScalingUtils.ScaleType.FIT_CENTER
                    : ScalingUtils.ScaleType.CENTER_CROP);

            cardView.setIdentifierSize(identifierWidth, identifierHeight);
            cardView.setImageSize(cardWidth, cardHeight);
            hierarchy.setPlaceholderImage(placeholderDrawable,
                data.dataType == ContentData.Type.CHANNEL ? ScalingUtils.ScaleType.FIT_CENTER
                    : ScalingUtils.ScaleType.CENTER_CROP);

            // Only non-channel images go through the Fresco postprocessor.
            final boolean postprocess = data.dataType != ContentData.Type.CHANNEL;

            cardView.setImagePlaceHolderInfo(data.getSubtitle());

            FrescoImage.Builder builder = new FrescoImage.Builder(mainImageView);
            builder.setIntegerDimensions(R.integer.tv_recently_watched_item_image_width,
                R.integer.tv_recently_watched_item_image_height);
            // TimeFormatter.getThumbnailOrDefault picks which image data the card loads.
            builder.setFromImageData(TimeFormatter.getThumbnailOrDefault(data));
            builder.listener = new ImageLoadListener(cardView.getImagePlaceHolderInfo(), false);
            builder.usePostprocessor = postprocess;
            builder.apply();
        }

        // set the OTT identifier Icon
        String platformId;
        // The lineup id comes from the raw client config only when super aggregation is supported.
        // Otherwise, or when the value is null, it stays "", and the identifier block below is
        // skipped.
        if (OttContentUtilsKt.isSuperAggregationSupported()) {
            platformId = (String) ((ConnectComponentImpl) AppManager.appDependencies).getClientConfig().getRaw("lineup");
            if (platformId == null) {
                platformId = "";
            }
        } else {
            platformId = "";
        }

        // If the lineup check fails, the identifier's visibility is left as the previous bind set
        // it.
        if (platformId.contains("bte2")) {
            String providerId = "";
            // A switch on a String throws NullPointerException if refType is null. Any other
            // refType leaves providerId as "".
            switch (data.refType) {
                case "series":
                    List<MediaData> medias = data.seriesData.media;
                    // A series takes the provider of its first media entry. With no media,
                    // providerId stays "".
                    if (!medias.isEmpty()) {
                        providerId = medias.get(0).providerId;
                    }
                    break;
                case "vod":
                    providerId = data.vodData.provider_id;
                    break;
                case "channel":
                    providerId = data.channelData.providerId;
                    break;
            }

            final ImageData imageData =
                ((ConnectComponentImpl) AppManager.appDependencies).getOttAppProvider().getProviderLogo(providerId);
            // With no logo for the provider, the identifier is set to GONE, so it takes no space.
            // Otherwise the logo loads at the normal identifier size.
            if (imageData != null) {
                cardView.setIdentifierVisibility(View.VISIBLE);

                FrescoImage.Builder identifierBuilder = new FrescoImage.Builder(cardView.getOttIdentifierImageView());
                identifierBuilder.setFromImageData(imageData);
                identifierBuilder.width = identifierWidth;
                identifierBuilder.height = identifierHeight;
                identifierBuilder.apply();
            } else {
                cardView.setIdentifierVisibility(View.GONE);
            }
        }

        bindText(holder, cardView, data);

        // Registers the recording key handling for this card, and passes null as the third
        // argument.
        recordingManager.setupKeyInterceptor(cardView, data, null);

        // Runs when a resize ends and fixes the final sizes from the card's focus state at that
        // moment. A focused card gets the focused sizes and an unfocused card the normal ones. The
        // info field is shown or hidden only if it exists and hideInfoWhenUnselected is false.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (cardView.hasFocus()) {
                    cardView.setIdentifierSize(focusedIdentifierWidth, focusedIdentifierHeight);
                    cardView.setImageSize(focusedCardWidth, focusedCardHeight);
                    if (cardView.infoField != null && !cardView.hideInfoWhenUnselected) {
                        cardView.infoField.setVisibility(View.VISIBLE);
                    }
                } else {
                    cardView.setIdentifierSize(identifierWidth, identifierHeight);
                    cardView.setImageSize(cardWidth, cardHeight);
                    if (cardView.infoField != null && !cardView.hideInfoWhenUnselected) {
                        cardView.infoField.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        // Each bind installs a new listener, replacing the one from an earlier bind of this
        // recycled view.
        cardView.setOnFocusChangeListener(new CardFocusListener(this, animationListener, holder, cardView, data));
    }

    void onFocusChange(CardFocusListener cardFocusListener, View view, boolean hasFocus) {
        // The view must be the DraweeCardView that the listener was attached to.
        DraweeCardView v = (DraweeCardView) view;
        // Clears any animation on the card before a new resize starts on its main image view.
        v.clearAnimation();
        Animation animation;

        if (hasFocus) {
            animation = new CardResizeAnimation(v, focusedCardWidth, focusedCardHeight);
            animation.setAnimationListener(cardFocusListener.animationListener);
            v.getMainImageView().startAnimation(animation);
            if (cardFocusListener.viewHolder != null
                && cardFocusListener.cardView != null
                && cardFocusListener.content != null) {
                // Only channel content has its text bound again on focus gain. The null checks
                // skip the rebind when the listener was built without a holder, card or content.
                if (cardFocusListener.content.dataType == ContentData.Type.CHANNEL) {
                    bindText(cardFocusListener.viewHolder, cardFocusListener.cardView, cardFocusListener.content);
                }
            }
        } else {
            animation = new CardResizeAnimation(v, cardWidth, cardHeight);
            animation.setAnimationListener(cardFocusListener.animationListener);
            v.getMainImageView().startAnimation(animation);

            // The runnable runs on a later pass of the view's message loop. If the shrink
            // animation still has not started by then, onCardViewRun sets the normal sizes
            // directly.
            v.post(new CardSizeRunnable(this, (CardResizeAnimation) animation, cardFocusListener.cardView, v));
        }
    }

    void onCardViewRun(CardSizeRunnable cardSizeRunnable) {
        // Reset the sizes if the resize animation has not started
        if (!cardSizeRunnable.animation.hasStarted()) {
            // The identifier is reset on the listener's card, while the image size and info area
            // are reset on the view that lost focus.
            cardSizeRunnable.cardView.setIdentifierSize(identifierWidth, identifierHeight);
            cardSizeRunnable.targetView.setImageSize(cardWidth, cardHeight);
            cardSizeRunnable.targetView.hideInfoArea();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        if (playbackController != null) {
            playbackController.resetViews((DraweeCardView) viewHolder.view);
            playbackController = null;
        }
        // Disposing stops delivery of EPG results to a card that has been recycled for other
        // content.
        if (((RecentlyWatchedViewHolder) viewHolder).subscription != null) {
            ((RecentlyWatchedViewHolder) viewHolder).subscription.dispose();
            ((RecentlyWatchedViewHolder) viewHolder).subscription = null;
        }
    }

    /**
     * Sets the card's two text lines and its accessibility description from the content type. It
     * starts with title = data.title and subtitle = "", then each case below overrides one or
     * both.
     */
    public void bindText(final RecentlyWatchedViewHolder holder, final DraweeCardView cardView,
        final ContentData data) {
        String title = data.title;
        String subtitle = "";
        switch (data.dataType) {
            case CHANNEL:
            case RECORDING:
                // For a channel or recording, a non-empty subtitle replaces the title, and the
                // second line shows the subtype.
                if (StringUtils.hasText(data.getSubtitle())) {
                    title = data.getSubtitle();
                }
                subtitle = data.subtype;
                break;
            case SERIES:
                // For a series, the genre match ignores case. A movie keeps its title, and any
                // other series shows its subtitle as the title.
                if(ClientUtils.containsIgnoreCase("movies", data.getGenres())) {
                    subtitle = getTitle(data);
                }
                else {
                    title = data.getSubtitle();
                    subtitle = getTitle(data);
                }
                break;
            case SERIES_EPISODE_GROUP:
                // For an episode group, title and subtitle come from the static helpers below. If
                // the genres contain "movies" and programData is set, the second line becomes the
                // program year.
                title = getSubtitle(data);
                subtitle = getTitle(data);

                List<String> genres = data.getGenres();
                if (genres != null) {
                    if (data.programData != null && genres.contains("movies")) {
                        ProgramData programData = data.programData;
                        subtitle = programData != null ? programData.year : data.imageUrl;
                    }
                }
                break;
            case EPG_LISTING:
                // Starts loading today's programs for the listing's channel on the io scheduler
                // and delivers the result on the main thread to an EpgTaskConsumer, which is given
                // this presenter, the card and the data. The text set below still uses data.title
                // and an empty subtitle.
                EpgRepository epgRepo = AppManager.mainController.getEpgRepository();
                String channelId = data.channelData.channelId;
                long today = TimeUtils.getToday();
                io.reactivex.rxjava3.core.Single responseSingle = epgRepo.loadPrograms(today, channelId, false)
                                               .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                               .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
                EpgTaskConsumer consumer = new EpgTaskConsumer(4, this, cardView, data);
                ActionDispatcher errorHandler = new ActionDispatcher(6);
                ConsumerSingleObserver observer = new ConsumerSingleObserver<>(consumer, errorHandler);
                responseSingle.subscribe(observer);
                // The observer is stored so that onUnbindViewHolder can dispose it. A holder bound
                // again before unbind overwrites the earlier reference.
                holder.subscription = observer;
                break;
            case VOD:
                // A VOD movie shows its year, or "" when vodData is null. Other VOD shows the
                // subtitle as the title, with getTitle as the second line.
                if (ContentData.ContentType.MOVIE == data.contentKind) {
                    VideoOnDemandData vodData = data.vodData;
                    subtitle = vodData != null ? vodData.year : "";
                }
                else {
                    title = data.getSubtitle();
                    subtitle = getTitle(data);
                }
                break;
            default:
                subtitle = "";
                break;
        }

        final String langCode = ClientUtils.getLanguageCode(data);
        // The language code is appended straight after the title, with no separator.
        title = new StringBuilder().append(title).append(langCode).toString();
        cardView.setTitleText(title);
        cardView.setContentText(subtitle);

        String episodeTitle = "";
        if (ContentData.ContentType.MOVIE == data.contentKind) {
            // A movie's description uses only the year. Any other content uses the accessible
            // season and episode template followed by the title.
            episodeTitle = MetadataTemplate.format(data, "{year}");
        }
        else {
            episodeTitle = MetadataTemplate.format(data, "{season_and_episode_accessibility} - {title}");
        }
        // For example, if the formatted text and the title are both "Pilot" when case is ignored,
        // the description is just "Pilot". Otherwise it is the title, a space, and the formatted
        // text.
        episodeTitle = title.equalsIgnoreCase(episodeTitle) ? title : title + " " + episodeTitle;
        cardView.setContentDescription(episodeTitle);
    }

    /**
     * Checks genres in order. "movies" returns the imageUrl field as it is, so a list with both
     * movies and sports still takes that branch. "sports", "news" or "tv" returns the season and
     * episode template. Null genres or any other genres give "".
     */
    public static String getTitle(ContentData data) {
        List<String> genres = data.getGenres();
        if (genres != null) {
            if (genres.contains("movies")) {
                return data.imageUrl;
            }
            else if (genres.contains("sports")
                || genres.contains("news")
                || genres.contains("tv")) {
                return MetadataTemplate.format(data, "{season_and_episode} - {title}");
            }
        }
        return "";
    }

    /**
     * The && binds tighter than ||, so the text check applies only to "tv". For example, genres
     * [news] with an empty subtitle return that empty subtitle, while [tv] with an empty subtitle
     * falls through to data.title. Null genres also return data.title.
     */
    public static String getSubtitle(ContentData data) {
        List<String> genres = data.getGenres();
        if (genres != null) {
            if (genres.contains("sports") || genres.contains("news")
                || genres.contains("tv") && StringUtils.hasText(data.getSubtitle())) {
                return data.getSubtitle();
            }
        }
        return data.title;
    }
}
