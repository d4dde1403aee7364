/*
 * Serves as several unrelated callbacks in one class, picking the behaviour by kind, with target
 * and argument carrying the context objects each callback needs. accept handles an advertising-id
 * error, storing a media URL template, resuming a program and showing the buffering indicator.
 * onButtonClick opens recording details, and write copies an encoded image into an output stream.
 * Every branch casts target, argument and the incoming value to fixed types, so the kind given to
 * the constructor must match the objects passed with it. A mismatch fails with a
 * ClassCastException only when the callback runs.
 */
package com.symerex.client.connect.core.login;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.media3.exoplayer.m0_2;

import app.captions.MediaUrlBuilder;
import app.dialog.BaseAlertDialog;
import app.errors.ErrorDialogContent;
import playback3.PlaybackSessionModel;
import app.playback.tracking.PendingDurationTracker;

import com.facebook.cache.common.WriterCallback;
import com.facebook.imagepipeline.cache.BufferedDiskCache;
import com.facebook.imagepipeline.image.EncodedImage;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.context.DeviceInfo;
import com.symerex.client.connect.core.log.event.context.EventContext;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.mobile.login.LoginFragment;
import com.symerex.client.connect.mobile.recordings.PostRollDurationFragment;
import com.symerex.client.connect.mobile.recordings.RecordingActionHandler;
import com.symerex.client.connect.tv.MediaResumeHandler;
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment;
import com.symerex.client.connect.tv.playback.PlaybackHelper;
import com.symerex.client.mediaengine.PlayerBufferingCause;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.TemplateResponse;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;


import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;



public final class CallbackAdapter implements BaseAlertDialog.ButtonClickListener, WriterCallback, io.reactivex.rxjava3.functions.Consumer {
    /**
     * In accept, 0, 1 and 2 select their own branches and any other value falls to the buffering
     * branch. onButtonClick and write ignore it.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public CallbackAdapter(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            // Kind 0: the value is the error raised while fetching the advertising id, and the
            // argument is the device info passed along with it.
            case 0:
                ((EventContext) this.target).onFireTvAdvertisingIdError((Throwable) value, (DeviceInfo) this.argument);
                return;
            case 1: {
                MediaUrlBuilder mediaUrlBuilder = (MediaUrlBuilder) this.target;
                String mediaType = (String) this.argument;
                TemplateResponse url = (TemplateResponse) value;
                String template = url.template;
                MediaUrlBuilder.logDebug("Storing Media Url Template " + mediaType + " : " + template);
                // The key includes the media type. For example, type "DVR" stores its template
                // under "URL_TEMPLATE_DVR", so each type keeps its own template.
                mediaUrlBuilder.preferences.edit().putString("URL_TEMPLATE_" + mediaType, template).apply();
                return;
            }
            case 2: {
                MediaResumeHandler handler = (MediaResumeHandler) this.target;
                UserExperienceModel userExperienceModel = (UserExperienceModel) this.argument;
                ProgramData program = (ProgramData) value;
                // A program with a non-empty id is converted to content data and resumed. An empty
                // or missing id falls back to reloading the current content with false.
                if (StringUtils.isNotEmpty(program.id)) {
                    handler.resumeProgram(ContentDataFactory.fromProgram(program), userExperienceModel);
                } else {
                    new PlaybackHelper(handler.playbackContext, handler.playerSession).reloadContent(false);
                }
                return;
            }
            default: {
                BackgroundPlaybackFragment fragment = (BackgroundPlaybackFragment) this.target;
                PlayerBufferingCause bufferingCause = (PlayerBufferingCause) this.argument;
                Long timeMillis = (Long) value;
                // A new session only logs what is being acquired. Media type name and content id
                // each stay null when the current playback item or its parts are missing.
                if (bufferingCause == PlayerBufferingCause.NEW_SESSION) {
                    PlaybackSessionModel currentPlaybackItem = fragment.getMCurrentPlayback();
                    String contentId = null;
                    MediaConstants.MEDIA_TYPE type;
                    String mediaTypeName;
                    if (currentPlaybackItem != null && (type = currentPlaybackItem.mediaType) != null) {
                        mediaTypeName = type.name();
                    } else {
                        mediaTypeName = null;
                    }
                    if (currentPlaybackItem != null) {
                        ContentData contentData = currentPlaybackItem.primaryContent;
                        if (contentData != null) {
                            contentId = contentData.contentId;
                        }
                    }
                    EventHub.getInstance().debug("INITBUFFERINGDEBUG", "Showing buffering spinner when acquiring new content, media type = {}, ID = {}", mediaTypeName, contentId);
                } else {
                    PendingDurationTracker pendingDurationTracker = fragment.getMHasStats();
                    // Start times are set only when zero, so a pause or seek that is already being
                    // timed keeps its original start across repeated buffering events.
                    if (pendingDurationTracker.pauseStartTime == 0L) {
                        pendingDurationTracker.pauseStartTime = TimeUtils.currentTimeMillis();
                    }
                    if (pendingDurationTracker.seekStartTime == 0L) {
                        pendingDurationTracker.seekStartTime = TimeUtils.currentTimeMillis();
                    }
                    // NETWORK maps to BUFFERINGDEBUG and SEEK to SEEKBUFFERINGDEBUG. Every other
                    // cause except NEW_SESSION maps to RESUMEBUFFERINGDEBUG.
                    String errorTag = bufferingCause == PlayerBufferingCause.NETWORK ? "BUFFERINGDEBUG" : bufferingCause == PlayerBufferingCause.SEEK ? "SEEKBUFFERINGDEBUG" : "RESUMEBUFFERINGDEBUG";
                    EventHub.getInstance().warn(errorTag, "Showing buffering spinner, most recent connection records: " + fragment.getMMediaSessionWrapper().getSession().connectionRecords());
                }
                // Both the new-session and other branches end here, so the spinner is shown for
                // every buffering cause.
                fragment.getMBufferingIndicator().setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    @Override
    public void onButtonClick(int i) {
        switch (this.kind) {
            // The only label is default, so every kind opens recording details here.
            default: {
                RecordingActionHandler handler = (RecordingActionHandler) this.target;
                PostRollDurationFragment postRollFragment = (PostRollDurationFragment) this.argument;
                // Only the button value -1 shows the details. Any other button value returns
                // without action.
                if (i == -1) {
                    handler.showDetails(postRollFragment);
                }
                return;
            }
        }
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        EncodedImage encodedImage = (EncodedImage) this.target;
        BufferedDiskCache bufferedDiskCache = (BufferedDiskCache) this.argument;
        // Copies the whole encoded image stream into the given output stream. Any IOException from
        // either stream passes to the caller.
        com.facebook.common.internal.ByteStreams.copy(encodedImage.getInputStream(), outputStream);
    }
}
