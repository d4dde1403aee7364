package com.symerex.client.connect.core.networks;

import androidx.media3.exoplayer.c0_2;

import com.symerex.client.connect.core.models.RecordingSupplier;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.NetworkData;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import com.symerex.client.rest.data.NetworkResponse;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Looks up network data by network id and caches loaded entries by their lower-cased network name.
 */
public final class NetworkConstants {
    public final GuideAPI guideApi;
    public final HashMap networkMap = new HashMap();

    public NetworkConstants(GuideAPI guideApi) {
        this.guideApi = guideApi;
    }

    /**
     * Returns null when nothing is cached yet, but an empty list when the cache has entries and
     * none match. Ids are lower-cased to match the cache keys. Unknown ids are skipped, so the
     * result keeps input order but may be shorter than the input. A null id throws at toLowerCase.
     */
    public synchronized ArrayList findNetworks(List networkIds) {
        if (networkMap.isEmpty()) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = networkIds.iterator();
        while (it.hasNext()) {
            NetworkData networkData = (NetworkData) networkMap.get(((String) it.next()).toLowerCase());
            if (networkData != null) {
                arrayList.add(networkData);
            }
        }
        return arrayList;
    }

    /**
     * Entries with an empty network name are not cached. A later entry whose lower-cased name
     * matches an earlier one replaces it. This shares the monitor with findNetworks, so a lookup
     * never sees a half-applied batch.
     */
    public synchronized void cacheNetworks(List<NetworkData> networkDataList) {
        for (Object obj : networkDataList) {
            NetworkData networkData = (NetworkData) obj;
            String networkName = networkData.network;
            if (StringUtils.isNotEmpty(networkName)) {
                networkMap.put(networkName.toLowerCase(), networkData);
            }
        }
    }

    /**
     * Fetches the networks of the given ids in one guide request; the loaded networks are cached
     * and handed to the emitter, and a failed request or an answer without networks reaches it as
     * an error.
     */
    public void loadNetworks(List<String> networkIds, SingleEmitter<Object> emitter) {
        try {
            Response<NetworkResponse> response = guideApi.getNetworks(StringUtils.csv(networkIds)).execute();
            NetworkResponse body = response.body();
            if (body == null || body.networks == null) {
                emitter.onError(new HttpException(response));
                return;
            }
            cacheNetworks((List) body.networks);
            emitter.onSuccess(body.networks);
        } catch (IOException e) {
            emitter.onError(e);
        }
    }

    /**
     * Puts the loaded networks into the order of the requested ids, matched case-insensitively on
     * the network id; ids that were not loaded are skipped.
     */
    public List<NetworkData> sortNetworks(Object loaded, List<String> networkIds) {
        HashMap<String, NetworkData> byId = new HashMap<>();
        for (NetworkData networkData : (List<NetworkData>) loaded) {
            if (StringUtils.isNotEmpty(networkData.network)) {
                byId.put(networkData.network.toLowerCase(), networkData);
            }
        }
        ArrayList<NetworkData> sorted = new ArrayList<>();
        for (String networkId : networkIds) {
            NetworkData networkData = byId.get(networkId.toLowerCase());
            if (networkData != null) {
                sorted.add(networkData);
            }
        }
        return sorted;
    }

    /**
     * @return a single that provides the network data for the given network id
     */
    public SingleMap getNetworkSingle(String networkId) {
        // Wraps the single id in a list so the same fetch path as multi-id requests is reused.
        ArrayList<String> singletonList = new ArrayList<>();
        singletonList.add(networkId);

        Single<List<NetworkData>> networksSingle = fetchNetworks(singletonList);

        c0_2 networkExtractor = new c0_2(12);

        return new SingleMap<>(networksSingle, networkExtractor);
    }

    public Single<List<NetworkData>> fetchNetworks(List<String> networkIds) {
        Single<List<NetworkData>> just;
        // An empty id list completes with an empty list without building a RecordingSupplier.
        if (StringUtils.isEmptyList(networkIds)) {
            just = Single.just(new ArrayList<>());
        } else {
            RecordingSupplier recordingSupplier = new RecordingSupplier(1, this, networkIds);
            just = new io.reactivex.rxjava3.internal.operators.single.SingleDefer<>((io.reactivex.rxjava3.functions.Supplier) recordingSupplier);
        }

        return just;
    }
}
