package com.symerex.client.connect.core.log;

import android.os.SystemClock;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The upload loop of RemoteLogger: pending logs are written to the log files in batches, and the
 * files are posted once per upload interval. An interrupt (forceUpload) writes and posts what is
 * pending at once and ends the loop.
 */
public final class LogUploadTask implements Runnable {
    @Override
    public void run() {
        ArrayList<JSONObject> batch = new ArrayList<>();
        boolean interrupted = false;
        while (!interrupted) {
            try {
                JSONObject first = RemoteLogger.pendingLogs.poll(Math.max(1, RemoteLogger.uploadIntervalSec), TimeUnit.SECONDS);
                if (first != null) {
                    batch.add(first);
                    RemoteLogger.pendingLogs.drainTo(batch, Math.max(0, RemoteLogger.batchSize - 1));
                }
            } catch (InterruptedException e) {
                interrupted = true;
                RemoteLogger.pendingLogs.drainTo(batch);
            }
            RemoteLogger.writeLogs(batch);
            batch.clear();
            long nowSec = SystemClock.elapsedRealtime() / 1000L;
            if (interrupted || nowSec - RemoteLogger.lastPostTimeSec >= RemoteLogger.uploadIntervalSec) {
                RemoteLogger.postLogs();
            }
        }
    }
}
