package com.symerex.client.connect.core;

import android.net.Uri;

import java.util.Map;

/*
 * Roles that R8 merged into DispatchingListener from media3 internals (the extractor factory, the
 * listener set's event, the transport guard). No call site in the tree builds them, and they use the
 * libraries' private members, so they are kept here as they were, out of the build;
 * DispatchingListener serves the kinds its call sites use.
 */
final class DispatchingListenerLibraryRoles implements z1.j_2.a_2, z2.q_2, u6.a_2.a_3 {
    public final int kind;
    public final Object target;
    public final Object argument;

    DispatchingListenerLibraryRoles(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public z2.q_2 a(s3.n_2.a_2 parserFactory) {
        // Returns itself, so the parser factory passed in is not kept.
        return this;
    }

    public z2.m_2[] b() {
        final androidx.media3.exoplayer.source.d_2 me = (androidx.media3.exoplayer.source.d_2) target;
        final androidx.media3.common.Format format = (androidx.media3.common.Format) argument;
        // Always a single-element array; the format is wrapped by the decoder path when supported,
        // else by the fallback.
        return new z2.m_2[]{me.c.b(format) ?
                new s3.k_2(me.c.c(format), format)
                : new androidx.media3.exoplayer.source.d_2.b_2(format)};
    }

    /**
     * Ignores the flag and returns itself unchanged.
     */
    @Override
    public z2.q_2 e(boolean enabled) {
        return this;
    }

    @Override
    public Object execute() {
        return ((s6.g_2) target).c.L((m6.s_2) argument);
    }

    @Override
    public z2.m_2[] f(Uri uri, Map map) {
        return b();
    }

    @Override
    public void invoke(Object arg) {
        // Kinds 0 to 2 call a fixed method on the argument; any other kind passes the captured
        // argument to H0.
        switch (kind) {
            case 0:
                ((e2.b_2) arg).L0();
                break;
            case 1:
                ((e2.b_2) arg).O0();
                break;
            case 2:
                ((e2.b_2) arg).J1();
                break;
            default:
                ((e2.b_2) arg).H0((androidx.media3.exoplayer.DecoderCounters) argument);
                break;
        }
    }
}
