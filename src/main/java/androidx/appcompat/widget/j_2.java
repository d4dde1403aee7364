package androidx.appcompat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.connect.core.log.event.hpt.HPTCommonInfo;
import com.symerex.client.connect.core.log.event.hpt.HPTErrorInfo;
import com.symerex.client.connect.core.log.event.hpt.HPTErrorPayloadProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Own statics that R8 gathered into one class: in-app deep-link launches, the EXIF integer reader,
 * the HPT error event and the leanback list-row builder.
 */
public class j_2 {

    /** Log threshold of the media engine's debug output; VideoView logs only at 1 or below. */
    public static int mediaEngineLogLevel = 2;

    /** Opens an in-app deep link. */
    public static void openDeepLink(Activity activity, String path) {
        openDeepLink(activity, path, null, -1, null, null);
    }

    /** Opens an in-app deep link with the given intent flags. */
    public static void openDeepLink(Activity activity, String path, int... flags) {
        openDeepLink(activity, path, flags, -1, null, null);
    }

    /** Opens an in-app deep link; the extras of {@code extras} are copied onto the launch intent. */
    public static void openDeepLink(Context context, String path, int[] flags, int requestCode, Intent extras) {
        openDeepLink(context, path, flags, requestCode, extras, null);
    }

    /** Opens an in-app deep link; a request code below 0 asks for no result, as in Activity. */
    public static void openDeepLink(Context context, String path, int[] flags, int requestCode, Intent extras, Bundle options) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        intent.setPackage(context.getPackageName());
        if (flags != null) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode, options);
        } else {
            context.startActivity(intent, options);
        }
    }

    /** Reads numBytes bytes as one unsigned integer in the given byte order. */
    public static int readUnsignedInt(InputStream is, int numBytes, boolean isLittleEndian) throws IOException {
        int value = 0;
        for (int i = 0; i < numBytes; i++) {
            int b = is.read();
            if (b == -1) {
                throw new IOException("no more bytes");
            }
            value = isLittleEndian ? value | (b & 0xFF) << (i * 8) : value << 8 | (b & 0xFF);
        }
        return value;
    }

    /** Publishes an HPT error event with the given url text. */
    public static void publishHptError(String urls, HPTErrorInfo info, HPTCommonInfo commonInfo) {
        LogEvent event = new LogEvent(RetaEventEnum.HPT_ERROR_EVENT.eventName);
        event.setRetaPayload(new HPTErrorPayloadProvider(commonInfo, info, urls));
        EventHub.getInstance().publish(event);
    }

    /**
     * The related-content row of a details page: the given items, each shown by presenter, in the
     * row class the movie and series details pages present inline.
     */
    public static ListRow relatedContentRow(Presenter presenter, Collection<?> items) {
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
        adapter.addAll(0, items);
        return new app.tv.browse2.PosterRow(null, adapter);
    }

    /**
     * Stand-in for the decoder of an encrypted config text keyed by the product version: hidden
     * data is not decoded in this build.
     */
    public static String M(String encrypted, String key) {
        throw new UnsupportedOperationException("hidden data is not decoded in this build");
    }
}
