/*
 * Collects the values every playback item shares and resolves the switch group once, at
 * construction time, preferring the configuration's DRM session id over a lookup in the client
 * config. Subclass constructors add their own data. Callers may set title, duration,
 * resumePosition and category before handing the builder to a PlaybackItem constructor, which
 * copies them at that moment.
 */
package playback;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.media.MediaAlertHelper;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_PLAYER_VIEW_TYPE;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;
import app.veltalix.VeltaLix;

public abstract class PlaybackBuilder<B extends PlaybackBuilder<?>> {

    public final String mediaClass;
    public final String playbackUrl;
    public final String aspectRatio;
    public final VeltaLix source;
    public final PlaybackConfiguration configuration;
    public final Class<? extends B> targetClass;
    public String title;
    public long duration;
    public long resumePosition = 0L;
    public String category="";

    public PlaybackBuilder(Class targetClass, final Context context, final String aspectRatio,
                              final VeltaLix source, final PlaybackConfiguration mediaParams, final String mediaClass) {

        // The runtime class must be targetClass or one of its superclasses. Each subclass passes
        // its own class literal, so a mismatch throws at construction.
        if (!this.getClass().isAssignableFrom(targetClass))
            throw new IllegalArgumentException("Using this pattern in error.  This "
                    + "instance should be of the specified subclass " + targetClass.getSimpleName());

        this.targetClass = targetClass;
        this.aspectRatio = aspectRatio;
        this.source = source;
        this.mediaClass = mediaClass;

        // playbackUrl holds the DRM session id when one is set. Otherwise it holds the switch
        // group value resolved from the media class, the main player view type, the aspect ratio
        // and the current network type name. mediaParams must be non-null because its session id
        // is read first.
        this.playbackUrl = StringUtils.isNotEmpty(mediaParams.drmSessionId) ?
                mediaParams.drmSessionId :
                MediaAlertHelper.resolveSwitchGroupValue(mediaClass,
                        MediaConstants.MEDIA_PLAYER_VIEW_TYPE.MAIN_PLAYER.getValue(), aspectRatio,
                        NetworkUtil.getNetworkState(context).type.name(), ((ConnectComponentImpl) AppManager.component).getClientConfig());

        this.configuration = mediaParams;
    }
}
