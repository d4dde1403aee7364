/*
 * Three callback roles share one target/argument pair. apply loads up to a capped number of stored
 * events, first for the given context's priority and then for the other priorities, and attaches
 * each event's rows from event_metadata. execute reports each entry of a count map as dropped
 * events. invoke and onButtonClick use kind to pick which listener or login handler method runs.
 */
package com.symerex.client.connect.core.login;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.media3.exoplayer.m0_2;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import app.errors.ErrorDialogContent;
import app.functions.l_2;
import com.symerex.client.connect.mobile.login.LoginFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import app.di2.h_2;
import app.di2.s_2;
import s6.g_2;

/*
 * Roles that R8 merged into CallbackAdapter from library lambdas (the transport runtime's event
 * store and guard, media3 listener events), and two button roles whose handlers are absent. No call site in the tree builds them, and they use the
 * libraries' private members, so they are kept here as they were, out of the build; CallbackAdapter
 * serves the kinds its call sites use.
 */
final class CallbackAdapterLibraryRoles implements z1.j_2.a_2, u6.a_2.a_3, t6.p_2.a_2 {
    /**
     * Only invoke and onButtonClick read kind; apply and execute use target and argument alone.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    CallbackAdapterLibraryRoles(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public Object apply(Object db) {
        t6.p_2 cursorLoader = (t6.p_2) this.target;
        s_2 context = (s_2) this.argument;
        SQLiteDatabase database = (SQLiteDatabase) db;
        // The cap comes from cursorLoader.e.c(). The context's own priority is read first, so it
        // fills as much of the cap as it can.
        ArrayList events = cursorLoader.o(database, context, cursorLoader.e.c());
        for (Priority priority : Priority.values()) {
            // Each other priority only gets the room left. For example, a cap of 100 with 70
            // events loaded leaves 30 for the next priority, and the loop ends once the room
            // reaches zero.
            if (priority == context.d()) continue;
            int remaining = cursorLoader.e.c() - events.size();
            if (remaining <= 0) break;
            // This is a copy of the original context that differs only in priority, so other
            // priorities are read for the same b() and c() values.
            m6.j_2.a_2 contextBuilder = s_2.a();
            contextBuilder.b(context.b());
            contextBuilder.c(priority);
            contextBuilder.b = context.c();
            events.addAll(cursorLoader.o(database, contextBuilder.a(), remaining));
        }
        HashMap hashMap = new HashMap();
        // The condition lists every loaded id, for example "event_id IN (4,7,9)".
        StringBuilder stringBuilder = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            stringBuilder.append(((t6.i_2) events.get(i)).b());
            if (i < events.size() - 1) {
                stringBuilder.append(',');
            }
        }
        stringBuilder.append(')');
        Cursor query = database.query("event_metadata", new String[]{"event_id", "name", "value"}, stringBuilder.toString(), null, null, null, null);
        // The map is filled from the cursor, and the loop below reads it as event id to a set of
        // name/value metadata entries.
        t6.p_2.I(query, new m0_2(hashMap, 1));
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            t6.i_2 event = (t6.i_2) listIterator.next();
            // Events with no metadata rows keep the object loaded above.
            if (!hashMap.containsKey(event.b())) continue;
            h_2.a_2 eventBuilder = event.a().i();
            for (t6.p_2.b_2 metadata : (Set<t6.p_2.b_2>) hashMap.get(event.b())) {
                eventBuilder.a(metadata.a, metadata.b);
            }
            long id = event.b();
            s_2 filter = event.c();
            h_2 build = eventBuilder.b();
            // The event is replaced in place through the iterator, so list order and size stay the
            // same while id and c() are kept.
            listIterator.set(new t6.b_2(id, filter, build));
        }
        return events;
    }

    @Override
    public Object execute() {
        g_2 storageHelper = (g_2) this.target;
        Map map = (Map) this.argument;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // Each key is reported with its Integer count, always with reason INVALID_PAYLOD.
            long count = ((Integer) entry.getValue()).intValue();
            LogEventDropped.Reason reason = LogEventDropped.Reason.INVALID_PAYLOD;
            String key = (String) entry.getKey();
            storageHelper.i.f(count, reason, key);
        }
        return null;
    }

    @Override
    public void invoke(Object listener) {
        // Kinds 0 to 3 call no-argument listener methods. Every other kind hands argument, cast to
        // DecoderCounters, to E0.
        switch (this.kind) {
            case 0:
                ((e2.b_2) listener).u1();
                return;
            case 1:
                ((e2.b_2) listener).R0();
                return;
            case 2:
                ((e2.b_2) listener).V0();
                return;
            case 3:
                ((e2.b_2) listener).C1();
                return;
            default:
                androidx.media3.exoplayer.DecoderCounters player = (androidx.media3.exoplayer.DecoderCounters) this.argument;
                ((e2.b_2) listener).E0(player);
                return;
        }
    }

    public void onButtonClick(int i) {
        // Only kinds 0 and 1 forward the clicked button index; any other kind does nothing.
        switch (this.kind) {
            case 0:
                LoginController.onDialogButtonClicked((LoginController) this.target, (l_2) this.argument, i);
                return;
            case 1:
                LoginFragment.onGenericAuthErrorButtonClicked((LoginFragment) this.target, (ErrorDialogContent) this.argument, i);
                return;
        }
    }
}
