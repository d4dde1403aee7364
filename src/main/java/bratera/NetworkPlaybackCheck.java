package bratera;

import android.content.Context;

import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;

import li.n_2;

public final class NetworkPlaybackCheck implements PlaybackCheck {
    public final Context context;

    public NetworkPlaybackCheck(Context context) {
        this.context = context;
    }

    @Override
    public final int getType() {
        return 9;
    }

    @Override
    public final n_2<Boolean> checkAllowed() {
        if (NetworkUtil.isNetworkAvailable(this.context)) {
            // A connection exists but is rejected if it is 2G.
            return n_2.r(Boolean.valueOf(NetworkUtil.getNetworkInfo(this.context).type != NetworkType._2G));
        }
        return n_2.r(Boolean.valueOf(false));
    }

    @Override
    public final n_2<Boolean> prompt() {
        // There is nothing the user can be prompted for, so failure stays false.
        return n_2.r(Boolean.valueOf(false));
    }

    @Override
    public final boolean isBlocking() {
        // Non-blocking, so a false result here does not by itself stop playback.
        return false;
    }
}
