/*
 * Loads the list of selectable avatar images from the aggregator, renders a profile's avatar into
 * a Fresco view, and finds avatar images that no loaded profile uses. refresh() wires the services
 * once, clears the cached lists and starts an asynchronous tile request whose results are mapped
 * on an IO thread and delivered on the main thread. getUnmatchedContent() compares the avatar
 * items in contentItems with the profiles' avatar_url values, using keys built by toAvatarKey.
 * loadAvatar() is static and uses no shared state.
 */
package com.symerex.client.connect.core.profile;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.MultiCallback;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.util.StringUtils;

import app.aggregator.AggregatorTileRepository;
import app.callback.CallbackDispatcher;
import app.connect.component.ConnectComponentImpl;

import io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ProfileAvatarManager {

    /**
     * Created on the first getInstance() call; refresh() reads its services back through this
     * field.
     */
    public static ProfileAvatarManager instance;
    /**
     * Set on the first refresh() so the REST service and tile repository are created only once.
     */
    public boolean initialized = false;
    /**
     * Stays null from the start of each refresh() until something sets it again, and
     * getUnmatchedContent() returns an empty list while it is null.
     */
    public List<ContentData> contentItems;
    /**
     * Cached profile list that getUnmatchedContent() fills on demand and refresh() clears so it is
     * fetched again.
     */
    public List<Profile> loadedProfiles;
    public ServiceAccessor appConfig;
    public AggregatorAPI aggregator;
    public AggregatorTileRepository avatarLoader;
    /**
     * A PublishSubject delivers only the values emitted after a subscriber attaches.
     */
    public final PublishSubject<Boolean> refreshSubject = PublishSubject.create();

    /**
     * Not synchronized; each caller gets the object made on the first call.
     */
    public static ProfileAvatarManager getInstance() {
        if (instance == null) {
            instance = new ProfileAvatarManager();
        }
        return instance;
    }

    // Reloads the avatar images offered by the aggregator.
    public final void refresh() {
        if (!initialized) {
            initialized = true;
            appConfig = AppManager.mainController;
            // Reads appConfig through the static instance, so getInstance() must have run before
            // the first refresh(), or this throws a NullPointerException.
            aggregator = instance.appConfig.getRestConnector().getNewService(AggregatorAPI.class);
            avatarLoader = new AggregatorTileRepository(instance.aggregator);
        }

        // Clearing both lists first means a later getUnmatchedContent() never mixes old content
        // with newly fetched profiles.
        contentItems = null;
        loadedProfiles = null;
        Observable avatarStream = avatarLoader.getTile2("avatar-images").flatMap(new CallbackHandler(9));
        ContentMapper mapper = new ContentMapper(14);
        // The request and mapping run on the IO scheduler, and the collected list is handed to the
        // success callback on the Android main thread.
        io.reactivex.rxjava3.core.Single observed = new ObservableMap<>(avatarStream, mapper).toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        MultiCallback callback = new MultiCallback(this, 4);
        SingleDoOnSuccess single = new SingleDoOnSuccess<>(observed, callback);
        // Nothing is requested until this subscribe, which also attaches the completion and error
        // handlers.
        new CompletableFromSingle<>(single).subscribe(
                new DispatchRunnable(this, 0),
                new CallbackDispatcher(this, 4)
        );
    }

    /**
     * Example: subheading "abc" and secondaryLabel "png" give "abc.png". A null item gives "", and
     * a null field shows up as the text "null" in the key.
     */
    public static String toAvatarKey(ContentData profile) {
        if (profile != null) {
            return profile.subheading + "." + profile.secondaryLabel;
        }
        return "";
    }

    public static void loadAvatar(Profile meta, SimpleDraweeView image, boolean circular, RoundingParams round) {
        int w = image.getWidth();
        int h = image.getHeight();

        // The view reports zero size before layout, so a square of the profile_image_size
        // dimension is used in that case.
        if (w <= 0 || h <= 0) {
            w = image.getResources().getDimensionPixelSize(R.dimen.profile_image_size);
            h = w;
        }

        FrescoImage.Builder builder = new FrescoImage.Builder(image);
        builder.width = w;
        builder.height = h;

        if (meta != null && StringUtils.isNotEmpty(meta.avatar_url)) {
            // Exactly two dot-separated parts are read as image id and format, so "abc.png" gives
            // id "abc" and format "png". "abc", or "a.b.c" with three parts, is used as a plain
            // URL. split drops trailing empty parts, so "abc." also counts as one part.
            String[] avatarKeys = meta.avatar_url.split("\\.");
            if (avatarKeys.length == 2) {
                builder.imageId = avatarKeys[0];
                builder.format = avatarKeys[1];
            } else {
                builder.url = meta.avatar_url;
            }
        } else {
            // With no avatar_url, a res: URI pointing at the bundled default avatar drawable is
            // loaded.
            builder.url = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.default_avatar))
                    .build().toString();
        }

        // A RoundingParams passed in by the caller is changed in place by the next lines.
        if (round == null) {
            round = new RoundingParams();
        }

        round.setRoundAsCircle(circular);

        // The overlay colour paints the rounded corners in the view's own solid background colour.
        if(image.getBackground() != null && image.getBackground() instanceof ColorDrawable) {
            round.setOverlayColor(((ColorDrawable) image.getBackground()).getColor());
        }

        // A new hierarchy replaces any earlier one on every call, with the default avatar as the
        // failure image.
        image.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(image.getResources())
                .setRoundingParams(round)
                .setFailureImage(R.drawable.default_avatar)
                .build());

        builder.aspect = FrescoImage.ImageAspect.LOGO;
        // All builder fields must be set before apply(), which runs last.
        builder.apply();
    }

    // Avatar images that none of the loaded profiles refers to.
    public final List<ContentData> getUnmatchedContent() {
        if (contentItems == null) {
            return Collections.emptyList();
        }

        List<ContentData> missingContent = new ArrayList<>();

        for (ContentData contentItem : contentItems) {
            // Profiles are fetched only when there is at least one content item, and the result is
            // reused until the next refresh().
            if (loadedProfiles == null) {
                loadedProfiles = ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().getLoadedProfiles();
            }

            boolean contentMatched = false;
            String checkKey = toAvatarKey(contentItem);
            for (Profile loadedProfile : loadedProfiles) {
                // The comparison ignores case, so "ABC.png" matches "abc.PNG". A profile with a
                // null avatar_url never matches, and duplicate content items are each added.
                if (checkKey.equalsIgnoreCase(loadedProfile.avatar_url)) {
                    contentMatched = true;
                    break;
                }
            }

            if (!contentMatched) {
                missingContent.add(contentItem);
            }
        }

        return missingContent;
    }
}
