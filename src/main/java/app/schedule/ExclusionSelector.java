/*
 * Chooses one EncodedMessage from a candidate list while honouring time-limited exclusions by
 * message id and by group. Expired exclusions are pruned on each call, using the
 * SystemClock.elapsedRealtime clock. Among the eligible messages, after sorting, only the leading
 * run that shares the first group competes, and a weighted random draw picks one of them. The pick
 * is cached per set of (id, weight) pairs, so the same competing set always returns the same
 * message.
 */
package app.schedule;

import android.os.SystemClock;
import android.util.Pair;

import com.google.common.collect.ImmutableList;

import com.google.common.collect.Iterables;
import loaders.EncodedMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class ExclusionSelector {
    /**
     * Keys are lists of (id, weight) Pairs for the competing group; values are the message chosen
     * for that list.
     */
    public final HashMap selectionCache = new HashMap();
    public final Random random = new Random();
    /**
     * Both exclusion maps hold expiry times on the elapsedRealtime clock. This one is keyed by
     * message id and excludedGroups by Integer group.
     */
    public final HashMap excludedIds = new HashMap();
    public final HashMap excludedGroups = new HashMap();

    // Stores the later of the given time and any time already stored for the key
    public static void putLatest(Object key, long currentTime, HashMap hashMap) {
        if (hashMap.containsKey(key)) {
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            currentTime = Math.max(currentTime, ((Long) hashMap.get(key)).longValue());
        }
        hashMap.put(key, Long.valueOf(currentTime));
    }

    /**
     * Removes every entry whose expiry is at or before now. Keys are collected first, because
     * removing during entrySet iteration would throw ConcurrentModificationException.
     */
    public static void removeExpired(long now, HashMap hashMap) {
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            if (((Long) entry.getValue()).longValue() <= now) {
                arrayList.add(entry.getKey());
            }
        }
        for (int i = 0; i < arrayList.size(); i++) {
            hashMap.remove(arrayList.get(i));
        }
    }

    public final ArrayList getEligible(ImmutableList immutableList) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        removeExpired(elapsedRealtime, this.excludedIds);
        removeExpired(elapsedRealtime, this.excludedGroups);
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < immutableList.size(); i++) {
            EncodedMessage encodedMessage = (EncodedMessage) immutableList.get(i);
            if (!this.excludedIds.containsKey(encodedMessage.id) && !this.excludedGroups.containsKey(Integer.valueOf(encodedMessage.group))) {
                arrayList.add(encodedMessage);
            }
        }
        return arrayList;
    }

    public final EncodedMessage select(ImmutableList immutableList) {
        EncodedMessage encodedMessage;
        ArrayList eligible = getEligible(immutableList);
        // With zero or one eligible message there is nothing to weigh: the first one is returned,
        // or null for an empty list.
        if (eligible.size() < 2) {
            return (EncodedMessage) Iterables.getFirst(eligible, null);
        }
        Collections.sort(eligible, new SortComparator(0));
        ArrayList arrayList = new ArrayList();
        int firstGroup = ((EncodedMessage) eligible.get(0)).group;
        // Collects the leading run of sorted messages that share the first message's group and
        // stops at the first group change.
        for (int i = 0; i < eligible.size() && firstGroup == ((EncodedMessage) eligible.get(i)).group; i++) {
            arrayList.add(new Pair(((EncodedMessage) eligible.get(i)).id, Integer.valueOf(((EncodedMessage) eligible.get(i)).weight)));
        }
        if (arrayList.size() == 1) {
            return (EncodedMessage) eligible.get(0);
        }
        EncodedMessage cachedMessage = (EncodedMessage) this.selectionCache.get(arrayList);
        if (cachedMessage != null) {
            return cachedMessage;
        }
        // Weighted random pick among the entries of the first group
        List subList = eligible.subList(0, arrayList.size());
        int totalWeight = 0;
        for (int i = 0; i < subList.size(); i++) {
            totalWeight += ((EncodedMessage) subList.get(i)).weight;
        }
        // The weights must sum to a positive number, or Random.nextInt throws
        // IllegalArgumentException. With weights 3 and 1 the total is 4: draws 0 to 2 pick the
        // first message and draw 3 picks the second.
        int draw = this.random.nextInt(totalWeight);
        int cumulativeWeight = 0;
        int index = 0;
        while (true) {
            if (index < subList.size()) {
                encodedMessage = (EncodedMessage) subList.get(index);
                cumulativeWeight += encodedMessage.weight;
                if (draw < cumulativeWeight) {
                    break;
                }
                index++;
            } else {
                // Reached only if the draw never falls below the running total, in which case the
                // last competing message is chosen.
                encodedMessage = (EncodedMessage) Iterables.getLast(subList);
                break;
            }
        }
        this.selectionCache.put(arrayList, encodedMessage);
        return encodedMessage;
    }
}
