/*
 * Episode for a series details row, made either from known content or from an id, type and source
 * that load() later resolves to content. The Builder gathers the optional settings and the
 * constructor copies them, then derives availability; the same check runs again when load fills
 * the content in. As a playback source the model offers that content as its current item, live
 * only while it airs, with no next item.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ContentRefResolver;

import java.util.ArrayList;
import java.util.List;

import app.tasks3.ContentClickContext;
import hu.akarnokd.rxjava3.interop.RxJavaInterop;
import infomodels.InfoModel;

/**
 * The episode shown on a series details screen: given as content, or found by id and type when
 * loaded.
 */
public class EpisodeInfoModel implements InfoModel, app.callback.PlaybackSource {

    public static class Builder {
        final ContentData episode;
        final String contentId;
        final String type;
        final String source;
        ContentClickContext clickContext;
        String episodeImageUrl;
        String contentProviderId;
        boolean preview;
        /**
         * Starts empty, so a builder never given categories hands the model an empty list rather
         * than null.
         */
        List<String> providerCategories = new ArrayList<>();

        public Builder(ContentData episode) {
            this.episode = episode;
            this.contentId = episode == null ? null : episode.contentId;
            this.type = episode == null ? null : episode.refType;
            // Source stays empty in the content-based form, since no lookup is needed.
            this.source = "";
        }

        /**
         * Id-based form: there is no content yet, so the model starts unavailable until load()
         * resolves it.
         */
        public Builder(String contentId, String type, String source) {
            this.episode = null;
            this.contentId = contentId;
            this.type = type;
            this.source = source;
        }

        public Builder setClickContext(ContentClickContext clickContext) {
            this.clickContext = clickContext;
            return this;
        }

        public Builder episodeImageUrl(String url) {
            this.episodeImageUrl = url;
            return this;
        }

        public Builder contentProviderId(String providerId) {
            this.contentProviderId = providerId;
            return this;
        }

        public Builder preview(boolean preview) {
            this.preview = preview;
            return this;
        }

        public Builder providerCategories(List<String> categories) {
            // Copies the list so later changes to the caller's list do not reach the model;
            // passing null throws.
            this.providerCategories = new ArrayList<>(categories);
            return this;
        }

        public EpisodeInfoModel build() {
            return new EpisodeInfoModel(this);
        }
    }

    public final String contentId;
    public final String type;
    public final String source;
    public final ContentClickContext clickContext;
    public final String episodeImageUrl;
    public final String configId;
    public final boolean preview;
    public final List<String> providerCategories;
    /**
     * Not final because load() fills it in for models built from an id.
     */
    public ContentData contentData;
    /** True once the episode is known and can be played now. */
    public boolean available;
    /** Passed on to the row listener with the episode's actions. */
    public boolean notifiable;

    public EpisodeInfoModel(Builder builder) {
        this.contentData = builder.episode;
        this.contentId = builder.contentId;
        this.type = builder.type;
        this.source = builder.source;
        this.clickContext = builder.clickContext;
        this.episodeImageUrl = builder.episodeImageUrl;
        // The builder's provider id is stored under the name configId.
        this.configId = builder.contentProviderId;
        this.preview = builder.preview;
        this.providerCategories = builder.providerCategories;
        updateAvailability();
    }

    public EpisodeInfoModel(ContentData episode) {
        this(new Builder(episode));
    }

    private void updateAvailability() {
        // Missing content and content dated in the future both count as unavailable.
        available = contentData != null && !contentData.isFuture();
    }

    public ContentData getEpisode() {
        return contentData;
    }

    public ContentData getEpisode2() {
        return contentData;
    }

    /** Completes at once for a model made from content; otherwise resolves the episode first. */
    @Override
    public rx.Completable load() {
        if (contentData != null) {
            return rx.Completable.complete();
        }
        // Looks the episode up by id and type; on success stores it and recomputes availability,
        // and ignoreElement drops the value so subscribers see only completion or the resolver's
        // error.
        return RxJavaInterop.toV1Completable(ContentRefResolver.resolveContent(null, contentId, type)
                .doOnSuccess(content -> {
                    contentData = content;
                    updateAvailability();
                })
                .ignoreElement());
    }

    /** The row plays this model's content; it has no next item and is live while it airs. */
    @Override
    public ContentData getCurrent() {
        return contentData;
    }

    @Override
    public ContentData getNext() {
        return null;
    }

    @Override
    public boolean isLive() {
        // False until content is known, so an id-based model reads as not live before load
        // completes.
        return contentData != null && contentData.isAiringNow();
    }

    @Override
    public boolean isPlaying() {
        return false;
    }
}
