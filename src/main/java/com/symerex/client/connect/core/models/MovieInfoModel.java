package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ContentRefResolver;

import java.util.ArrayList;
import java.util.List;

import app.tasks3.ContentClickContext;
import hu.akarnokd.rxjava3.interop.RxJavaInterop;
import infomodels.InfoModel;

/**
 * The movie shown on a details screen: given as content, or found by reference id and type when
 * loaded.
 */
public class MovieInfoModel implements InfoModel, app.callback.PlaybackSource {

    public static final String TAG = "MovieInfoModel";

    /** A movie by reference; source names where the user came from. */
    public static class Params {
        public final String contentId;
        public final String refType;
        public String source;

        public Params(String contentId, String refType) {
            this.contentId = contentId;
            this.refType = refType;
        }
    }

    public static class Builder {
        final ContentData contentData;
        final String refId;
        final String refType;
        final String permalink;
        ContentClickContext clickContext;
        boolean sharedId;
        public String configId;
        List<String> channelIds = new ArrayList<>();

        public Builder(ContentData contentData) {
            this.contentData = contentData;
            this.refId = contentData == null ? null : contentData.contentId;
            this.refType = contentData == null ? null : contentData.refType;
            this.permalink = null;
        }

        public Builder(String refId, String refType, String permalink) {
            this.contentData = null;
            this.refId = refId;
            this.refType = refType;
            this.permalink = permalink;
        }

        public Builder setClickContext(ContentClickContext clickContext) {
            this.clickContext = clickContext;
            return this;
        }

        /** true when the reference is a shared (permalink) id, as from the HPT screen. */
        public Builder setSharedId(boolean sharedId) {
            this.sharedId = sharedId;
            return this;
        }

        public Builder setChannelIds(List<String> channelIds) {
            this.channelIds = new ArrayList<>(channelIds);
            return this;
        }
    }

    public final String refId;
    public final String refType;
    public final String permalink;
    public final boolean sharedId;
    public final String configId;
    public final List<String> channelIds;
    public final ContentClickContext clickContext;
    public String source;
    public ContentData contentData;
    /** Passed on to the row listener with the movie's actions. */
    public boolean notifiable;

    public MovieInfoModel(Builder builder) {
        this.contentData = builder.contentData;
        this.refId = builder.refId;
        this.refType = builder.refType;
        this.permalink = builder.permalink;
        this.sharedId = builder.sharedId;
        this.configId = builder.configId;
        this.channelIds = builder.channelIds;
        this.clickContext = builder.clickContext;
    }

    public MovieInfoModel(Params params) {
        this(new Builder(params.contentId, params.refType, null));
        this.source = params.source;
    }

    public ContentData getMovie() {
        return contentData;
    }

    public ContentData getMovie2() {
        return contentData;
    }

    /** Completes at once for a model made from content; otherwise resolves the reference first. */
    @Override
    public rx.Completable load() {
        if (contentData != null) {
            return rx.Completable.complete();
        }
        String id = sharedId && permalink != null && !permalink.isEmpty() ? permalink : refId;
        String type = sharedId ? "shared_ref" : refType;
        return RxJavaInterop.toV1Completable(ContentRefResolver.resolveContent(null, id, type)
                .doOnSuccess(content -> contentData = content)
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
        return contentData != null && contentData.isAiringNow();
    }

    @Override
    public boolean isPlaying() {
        return false;
    }
}
