/*
 * Keeps one user's recents in a local cache and syncs them with the prefs REST API.
 * fetchRecentsFromServer sends one request per ref id and joins the results. refreshFromServer
 * runs two such fetches, with type "true" and "false", and removes duplicates, sorts, and stores
 * the result. fetchRecents, fetchAll and saveRecents chain that refresh before or after their own
 * local work, and cache reads and writes run on a private two-thread scheduler. The mutable userId
 * is shared by every call, and clear() sets it to null.
 */
package app.recents;

import androidx.media3.exoplayer.c0_2;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.CallableAdapter;
import com.symerex.client.connect.core.MultiCallback;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.media.postroll.PostrollResultMapper;
import com.symerex.client.connect.core.models.ModelTask;
import com.symerex.client.connect.core.models.SearchResultMapper;
import com.symerex.client.rest.PrefsAPI;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.RecentsPostData;
import com.symerex.client.util.StringUtils;

import io.objectbox.BoxStore;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.completable.CompletableObserveOn;
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import io.reactivex.rxjava3.internal.operators.single.SingleFromCallable;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.functions.Supplier;

import org.slf4j.Logger;

import rx.schedulers.Schedulers;

import app.sorting.SortComparator;


public final class RecentsRepositoryImpl implements RecentsRepository {
    public static final Logger log = org.slf4j.LoggerFactory.getLogger(RecentsRepositoryImpl.class);
    public final AuthController auth;
    /**
     * Created lazily by changes(); it stays null until that method is first called.
     */
    public PublishSubject<Boolean> changes;
    public final recents.RecentsRepository cache;
    public final PrefsAPI prefs;
    /**
     * An empty profile id is sent to the server as null.
     */
    public final String profileId;
    /**
     * Two-thread scheduler used for cache reads, cache writes and delivering refresh results.
     */
    public final ExecutorScheduler scheduler;
    /**
     * Not final: clear() sets it to null, and every later cache or server call uses the value
     * current at that time.
     */
    public String userId;

    public RecentsRepositoryImpl(BoxStore boxStore, String userId, AuthController auth, PrefsAPI prefs, String profileId) {
        this.userId = userId;
        this.auth = auth;
        this.prefs = prefs;
        // Core and maximum size are both 2 and the queue is unbounded, so extra tasks wait in line
        // instead of being rejected, and the zero keep-alive never removes a thread.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new PersonalizationThreadFactory());
        // Starts both threads now so the first scheduled task does not wait for a thread to be
        // created.
        threadPoolExecutor.prestartAllCoreThreads();
        io.reactivex.rxjava3.core.Scheduler defaultScheduler = io.reactivex.rxjava3.schedulers.Schedulers.single();
        this.scheduler = new ExecutorScheduler(threadPoolExecutor, false, false);
        this.cache = new recents.RecentsRepository(boxStore);
        this.profileId = profileId;
    }

    public final Observable<List<RecentsEntry>> fetchRecentsFromServer(RecentsQuery query) {
        boolean hasUser = StringUtils.hasText(this.userId);
        AuthController authController = this.auth;
        // Without a user or a token, no request is made and the result is a single empty list.
        if (!hasUser || !StringUtils.hasText(authController.getToken())) {
            return Observable.just(Collections.emptyList());
        }
        List<String> list = query.refIds;
        // An empty ref id list becomes one blank entry, so exactly one unfiltered request is still
        // sent.
        if (StringUtils.isEmptyList(list)) {
            list = Collections.singletonList("");
        }
        ArrayList arrayList = new ArrayList();
        for (String refId : list) {
            // A blank ref id is sent as null, which leaves that request unfiltered by ref id.
            if (StringUtils.isEmptyString(refId)) {
                refId = null;
            }
            PrefsAPI prefsAPI = this.prefs;
            String user = this.userId;
            String token = authController.getToken();
            String sourceId = query.sourceId;
            String type = query.type;
            String profile = this.profileId;
            if (profile.isEmpty()) {
                profile = null;
            }
            // Each request's response is flattened into individual results and mapped to entries.
            arrayList.add(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(prefsAPI.getRecents(user, token, sourceId, type, refId, profile, Integer.toString(query.limit))
                    .flatMapIterable(new SearchResultMapper(3)).map(new PostrollResultMapper(3))));
        }
        // flatMap(identity) subscribes to all requests at once, so results arrive in completion
        // order; toList emits one combined list only after every request finishes. For example,
        // refIds [a, b] gives two requests whose entries are joined into one list, and an error
        // from either request fails the whole result.
        return Observable.fromIterable(arrayList).flatMap(Functions.identity()).toList().toObservable();
    }

    /**
     * Loads both kinds of recents from the server, merges them without duplicates, sorts them
     * and stores the result in the local cache.
     */
    public final io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess refreshFromServer() {
        // The sets start empty, so each query sends a single unfiltered request.
        HashSet hashSet = new HashSet();
        RecentsQuery recentsQuery = new RecentsQuery();
        // The type is sent as the text "true"; the second query uses "false".
        recentsQuery.type = Boolean.TRUE.toString();
        recentsQuery.limit = 100;
        recentsQuery.refIds = new ArrayList(hashSet);
        HashSet hashSet2 = new HashSet();
        RecentsQuery recentsQuery2 = new RecentsQuery();
        recentsQuery2.type = Boolean.FALSE.toString();
        recentsQuery2.limit = 100;
        recentsQuery2.refIds = new ArrayList(hashSet2);
        Observable<List<RecentsEntry>> firstRequest = fetchRecentsFromServer(recentsQuery);
        io.reactivex.rxjava3.core.Scheduler backgroundScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io();
        // Each fetch is subscribed on the io scheduler, so the two requests run in parallel, and
        // merge interleaves their output.
        Observable merged = ((Observable) Observable.merge(firstRequest.subscribeOn(backgroundScheduler), fetchRecentsFromServer(recentsQuery2).subscribeOn(backgroundScheduler))).flatMap(new c0_2(17));
        io.reactivex.rxjava3.functions.Function keySelector = Functions.identity();
        Supplier collectionSupplier = Functions.createHashSet();
        // Removes duplicates by equals/hashCode through a HashSet, sorts everything into one list,
        // and then moves delivery onto the private scheduler.
        Single sorted = new io.reactivex.rxjava3.internal.operators.observable.ObservableDistinct<>(merged, keySelector, collectionSupplier)
                .toSortedList(new SortComparator(8)).observeOn(this.scheduler);
        DispatchAdapter storeResult = new DispatchAdapter(this, 10);
        // Nothing runs until this Single is subscribed. On success, storeResult is called with the
        // sorted list before the list is passed downstream.
        return new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(sorted, storeResult);
    }

    @Override // app.recents.RecentsRepository
    public final RecentsEntry findItem(String refId) {
        // Reads the cache synchronously on the caller's thread, for whatever userId is current.
        return this.cache.findById(this.userId, refId);
    }

    @Override // app.recents.RecentsRepository
    public final synchronized Observable<Boolean> changes() {
        // The method is synchronized so that concurrent first calls share one subject instead of
        // each creating its own.
        if (this.changes == null) {
            this.changes = PublishSubject.create();
        }
        return this.changes;
    }

    @Override // app.recents.RecentsRepository
    public final Single<List<RecentsEntry>> fetchRecents(RecentsQuery recentsQuery) {
        io.reactivex.rxjava3.core.Completable refresh = io.reactivex.rxjava3.core.Completable.fromSingle(refreshFromServer());
        // The alwaysTrue predicate turns any refresh error into completion, so a failed server
        // refresh still allows the local lookup to run.
        io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete refreshCompletable = new io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(refresh, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue());
        // All requested ref ids are joined into a single string for the cache lookup.
        String refIds = StringUtils.join(recentsQuery.refIds);
        String sourceId = recentsQuery.sourceId;
        // Boolean.valueOf maps "true" in any case to TRUE and any other non-empty text to FALSE;
        // empty or missing text becomes null.
        Boolean type = StringUtils.hasText(recentsQuery.type) ? Boolean.valueOf(recentsQuery.type) : null;
        RecentsOwnerThenAvatarLookup lookup = new RecentsOwnerThenAvatarLookup(this, refIds, sourceId, type);
        Single<List<RecentsEntry>> lookupSingle = new SingleFromCallable<>(lookup).subscribeOn(this.scheduler);
        // Subscribes to the refresh first and starts the cache lookup only after it completes, so
        // the lookup reads the refreshed cache.
        return new SingleDelayWithCompletable<>(lookupSingle, refreshCompletable);
    }

    @Override // app.recents.RecentsRepository
    public final Single<List<RecentsEntry>> fetchAll() {
        // Unlike fetchRecents, refresh errors are not swallowed here and fail the returned Single.
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess refresh = refreshFromServer();
        MultiCallback mapper = new MultiCallback(this, 9);
        // Subscribes on the private scheduler, which starts the refresh.
        return new SingleMap<>(refresh, mapper).subscribeOn(this.scheduler);
    }

    @Override // app.recents.RecentsRepository
    public final Single<List<RecentsEntry>> fetchSnapshot() {
        // Reads from the cache only, with no server refresh.
        CallableAdapter loader = new CallableAdapter(this, 2);
        return new SingleFromCallable<List<RecentsEntry>>((java.util.concurrent.Callable) loader).subscribeOn(this.scheduler);
    }

    @Override // app.recents.RecentsRepository
    public final long getPosition(String refId) {
        RecentsEntry entry = this.cache.findById(this.userId, refId);
        if (entry != null) {
            RecentsListItem recentsListItem = entry.item;
            long position = 0;
            try {
                // Long.parseLong throws on null or non-numeric text; the catch then leaves the
                // position at 0. For example, "12000" gives 12000 and "abc" gives 0.
                position = Long.parseLong(recentsListItem.current_stream_position);
            } catch (Exception unused) {
            }
            return position;
        }
        return 0L;
    }

    @Override // app.recents.RecentsRepository
    public final void clear() {
        recents.RecentsRepository recentsCache = this.cache;
        // Empties both the recents box and the search recents box before forgetting the user.
        recentsCache.getRecentsBox().removeAll();
        recentsCache.getSearchRecentsBox().removeAll();
        // Later server-bound calls see this null user id when they check for a user.
        this.userId = null;
    }

    @Override // app.recents.RecentsRepository
    public final List<RecentsEntry> getAll() {
        return this.cache.listByProfile(this.userId);
    }

    @Override // app.recents.RecentsRepository
    public final Single saveRecents(ArrayList items) {
        long duration;
        ArrayList<RecentsListItem> validItems = new ArrayList<>();
        Iterator iterator = items.iterator();
        // Keep only items with a position inside their duration and a reference.
        while (true) {
            boolean valid = false;
            if (!iterator.hasNext()) {
                break;
            }
            RecentsListItem recentsListItem = (RecentsListItem) iterator.next();
            // Starts at -1 so that a missing or unparseable position fails the position >= 0
            // check.
            long position = -1;
            try {
                position = Long.parseLong(recentsListItem.current_stream_position);
            } catch (Exception unused) {
            }
            try {
                duration = Long.parseLong(recentsListItem.duration);
            } catch (Exception unused2) {
                // An unparseable duration becomes -1, and then no position can pass position <=
                // duration.
                duration = -1;
            }
            // For example, position "500" with duration "1200" is kept, while position "1500" with
            // the same duration, or an item without ref_id or ref_type, is dropped.
            if (position >= 0 && position <= duration && StringUtils.hasText(recentsListItem.ref_id) && StringUtils.hasText(recentsListItem.ref_type)) {
                valid = true;
            }
            if (valid) {
                validItems.add(recentsListItem);
            }
        }
        // When no item passes the checks, or there is no user or token, the method returns false
        // without touching the cache or the server.
        if (!StringUtils.isEmptyList(validItems)) {
            boolean hasUser = StringUtils.hasText(this.userId);
            AuthController authController = this.auth;
            if (hasUser && StringUtils.hasText(authController.getToken())) {
                String user = this.userId;
                // The same list is given to the cache update action and to the fallback merger, so
                // the merger sees whatever the action leaves in it.
                ArrayList previousEntries = new ArrayList();
                // Refresh errors are replaced by a fallback value, so a failed refresh does not
                // stop the upload that follows.
                io.reactivex.rxjava3.core.Completable refresh = io.reactivex.rxjava3.core.Completable.fromSingle(refreshFromServer().onErrorReturn(new ContentMapper(17)));
                RecentsCacheUpdateAction updateAction = new RecentsCacheUpdateAction(this, previousEntries, validItems, user);
                io.reactivex.rxjava3.core.Completable updateCache = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(updateAction);
                ExecutorScheduler scheduler = this.scheduler;
                // Order matters: the local cache is updated on the private scheduler first, and
                // only then does the server refresh run.
                io.reactivex.rxjava3.core.Completable updateThenRefresh = updateCache.subscribeOn(scheduler).andThen(refresh);
                RecentsPostData data = new RecentsPostData(validItems);
                String token = authController.getToken();
                // The upload to the server starts only after the refresh and runs on the old
                // RxJava io scheduler through the interop adapter; results then return to the
                // private scheduler.
                io.reactivex.rxjava3.core.Completable upload = updateThenRefresh.andThen(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable(this.prefs.addRecents(user, token, data)
                        .subscribeOn(Schedulers.io()))).observeOn(scheduler);
                ModelTask resultTask = new ModelTask(this, user, validItems, 1);
                // resultTask runs only after the whole update, refresh and upload chain completes.
                SingleFromCallable resultSingle = new SingleFromCallable<>(resultTask);
                // If the chain fails, for example in the cache update or the upload, RecentsMerger
                // writes the valid items into the cache and the result becomes false.
                return new SingleDelayWithCompletable<>(resultSingle, upload).onErrorReturn(new RecentsMerger(this, validItems, previousEntries));
            }
        }
        return Single.just(Boolean.FALSE);
    }
}
