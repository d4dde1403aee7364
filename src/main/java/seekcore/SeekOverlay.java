package seekcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.symerex.talsara.MobiTalsaRa;

/**
 * Base of the on-screen seek preview: the host activity, the seek model it shows and a main-thread
 * handler for view updates.
 */
public abstract class SeekOverlay {
    public final Context context;
    public final MobiTalsaRa seek;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SeekOverlay(FragmentActivity activity, MobiTalsaRa seek) {
        this.context = activity;
        this.seek = seek;
    }
}
