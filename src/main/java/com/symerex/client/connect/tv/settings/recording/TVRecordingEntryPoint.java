/*
 * Binds recording actions for TV screens. createActionHandler supplies a wrapper over the TV
 * recording manager built on the two hosts. setupKeyInterceptor makes a view's record key run the
 * recording action for one piece of content, passing the given callback along.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.content.Context;
import android.view.KeyEvent;

import androidx.media3.exoplayer.b0_2;

import app.mainmenu.ActivityHost;
import app.ui.rows.KeyEventInterceptor;
import app.ui.rows.RemoteKeyView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingActionManager;
import com.symerex.client.connect.core.recording.RecordingButtonBinder;
import com.symerex.client.connect.core.recording.RecordingListener;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;

public final class TVRecordingEntryPoint extends RecordingButtonBinder {

    public final PlaybackCallbacks screenHost;
    public final ActivityHost controllerHost;
    /**
     * Created on the first record key press, then reused for every later press on any view this
     * binder has set up.
     */
    public TVRemoteRecordingActionHandler actionHandler;

    public TVRecordingEntryPoint(PlaybackCallbacks contentHost, ActivityHost controllerHost) {
        this.controllerHost = controllerHost;
        this.screenHost = contentHost;
    }

    @Override
    public final RecordingActionManager createActionHandler(Context context) {
        return new TVRecordingManagerWrapper(context, controllerHost, screenHost);
    }

    /**
     * Handles the record key by running the recording action for the given content.
     */
    public final void setupKeyInterceptor(RemoteKeyView keyView, final ContentData contentData, final RecordingListener recordingCallback) {
        keyView.setKeyEventInterceptor(new KeyEventInterceptor() {
            @Override
            public boolean handleKeyEvent(KeyEvent event) {
                // Only the release of the media record key is handled and consumed. Every other
                // key, and the key press itself, returns false, so normal handling continues.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_RECORD) {
                    if (actionHandler == null) {
                        // At this point the host must be a FragmentNavigator with an activity,
                        // because the activity's application context seeds the handler.
                        actionHandler = new TVRemoteRecordingActionHandler(((FragmentNavigator) controllerHost).getActivity().getApplicationContext(), controllerHost, screenHost);
                    }
                    actionHandler.resolveAndHandleRecordingAction(contentData, new b0_2(recordingCallback, 1));
                    return true;
                }
                return false;
            }
        });
    }
}
