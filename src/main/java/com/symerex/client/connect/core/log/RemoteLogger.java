/*
 * Buffers structured log records and uploads them in batches to up to two HTTP endpoints.
 * RemoteLoggerBuilder clamps the settings and creates the single instance. Its constructor copies
 * everything into static fields, resumes the newest file in the private "allLogs" directory,
 * builds two Retrofit services and starts an upload thread running LogUploadTask. logEvent turns a
 * record into a JSONObject for enqueue to put on pendingLogs; writeLogs appends a batch to
 * size-capped, rotating files one JSON line per record, and postLogs sends each file as one
 * request body, deleting it after a successful post. forceUpload interrupts the upload thread and
 * waits for it to end.
 */
package com.symerex.client.connect.core.log;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.fortcollins.tv.platform.R;
import com.symerex.client.rest.LoggingHeadersInterceptor;
import com.symerex.client.rest.diagcodes.MobiCallAdapterFactoriesKt;
import com.symerex.client.util.ServerClock;

import app.flags.FeatureOverrides;
import app.http.GzipRequestInterceptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public final class RemoteLogger {
    public static volatile RemoteLogger instance;
    /**
     * Filled by enqueue; with no capacity given, the queue is bounded only by Integer.MAX_VALUE,
     * so offer does not fail for lack of space in practice.
     */
    public final static LinkedBlockingQueue<JSONObject> pendingLogs = new LinkedBlockingQueue<>();
    /**
     * Changed only under the class lock in startUploadThread, which replaces it with a new thread
     * once the old one has ended.
     */
    public static Thread uploadThread;

    public static volatile RemoteLoggerBuilder enqueueMessage;

    public static Context context; // Don't leak! Use app Context.
    public static String token;
    /**
     * Holds the builder's tag, set in the constructor and sent as the tag path segment of each
     * bulk POST.
     */
    public static String oldestLogFile;
    public static IBulkLog logglyService;
    public static IBulkLog elkService;
    public static int uploadIntervalSec;
    public static int batchSize;
    public static int retryDelayMs;
    public static File currentLogFile;
    public static SimpleDateFormat timestampFormat;
    /**
     * Seconds of elapsed realtime at the start of the last postLogs call.
     */
    public static long lastPostTimeSec = 0;
    public static long lastCheckTime = 0;
    public static int postAttempts = 0;
    /**
     * Extra fields copied into every stored record; it starts as the builder's extraInfo map and
     * writeLogs updates it from "update-sticky-info" records.
     */
    public static Map<String, String> stickyInfo = null;
    /**
     * Byte cap for the whole allLogs directory, checked at the start of each writeLogs call.
     */
    public static int maxLogBytes = 0;

    /**
     * Two request shapes: the POST form carries the token and tag in its path, and the PUT form
     * sends to the base URL itself ("."), which is the form postLogs uses for elkService.
     */
    public interface IBulkLog {
        @Headers("content-type:application/json")
            @POST("/bulk/{token}/tag/{tag}")
        Call<String>
            log (@Path(value = "token") String bulkToken,
                      @Path(value = "tag") String tag,
                      @Body String json);

        @Headers("content-type:application/json")
            @PUT(".")
        Call<String> log(@Body String body);
    }

    /**
     * Defaults are an upload every 15 minutes, batches of 500, a 1200 ms retry delay and a
     * 10,000,000-byte cap, with elk on and loggly off.
     */
    public static final class RemoteLoggerBuilder {
        public final String token;
        public final Context context;
        public String tag;
        public String logglyUrl;
        public String elkUrl;
        public boolean elkEnabled = true;
        public boolean logglyEnabled = false;
        public int uploadIntervalSec = 15 * 60;
        public int batchSize = 500;
        public int retryDelayMs = 1200;
        public final HashMap extraInfo = new HashMap();
        public int maxLogBytes = 10000000;

        public RemoteLoggerBuilder(Context context, String token) {
            this.token = token;
            // Because the context ends up in a static field, only the application context is kept,
            // never the one passed in.
            this.context = context.getApplicationContext();
        }

        /**
         * A null tag becomes the package name, uploadIntervalSec is raised to at least 5,
         * batchSize to at least 1, retryDelayMs to at least 0 and maxLogBytes to at least 1000;
         * for example, a batchSize of 0 becomes 1. Only the first build in a process creates the
         * logger, so later builds with other settings change nothing.
         */
        public void build() {
            if (tag == null) {
                tag = context.getPackageName();
            }
            if (logglyUrl == null) {
                logglyUrl = "https://logs-01.loggly.com";
            }
            if (uploadIntervalSec < 5) {
                uploadIntervalSec = 5;
            }
            if (batchSize < 1) {
                batchSize = 1;
            }
            if (retryDelayMs < 0) {
                retryDelayMs = 0;
            }
            if (maxLogBytes < 1000) {
                maxLogBytes = 1000;
            }

            //if there isn't a RemoteLogger yet
            if (instance == null) {
                // Double-checked locking on the class with the volatile instance field, so two
                // threads building at once still create one logger.
                synchronized (RemoteLogger.class) {
                    if (instance == null) {
                        instance = new RemoteLogger(context, logglyEnabled, elkEnabled, token, tag, logglyUrl, elkUrl, uploadIntervalSec, batchSize, retryDelayMs, extraInfo, maxLogBytes);
                    }
                }
            }
            RemoteLogger workingForce = instance;
        }
    }

    // Returns the oldest file in the log dir
    public static File findOldestLogFile(){
        // Keeps the entry with the smallest lastModified, so on ties the one listed first wins;
        // returns null when the directory is empty or cannot be listed.
        File[] fileList = context.getDir("allLogs", Context.MODE_PRIVATE).listFiles();
        File oldestFile = null;
        if (fileList != null && fileList.length != 0) {
            oldestFile = fileList[0];
            for (int i = 1; i < fileList.length; i++) {
                if (oldestFile.lastModified() > fileList[i].lastModified()) {
                    oldestFile = fileList[i];
                }
            }
        }
        return oldestFile;
    }

    public static synchronized void startUploadThread() {
        // A new LogUploadTask thread is started only when there is none or the last one has ended,
        // so this method never starts a second thread while one is alive.
        if (uploadThread == null || !uploadThread.isAlive()) {
            uploadThread = new Thread(new LogUploadTask());
            uploadThread.start();
        }
    }

    /**
     * Force upload remote Logs
     */
    public static synchronized void forceUpload() {
        // Interrupts the upload thread, then blocks the caller, while still holding the class
        // lock, until that thread ends; any exception from join is only logged.
        uploadThread.interrupt();
        try {
            uploadThread.join();
        } catch (Exception ex) {
            Log.e("RemoteLogger", "got unexpected Exception during force upload: " + ex);
        }
    }

    /**
     * Key order matters: map entries are put after timestamp, tag, level and message and so can
     * overwrite them, while servertime and servertimedelta are put last and win over the map. Map
     * keys must be Strings or the cast throws.
     */
    public static void logEvent(String tag, String msg, String level,
                                long time, Map map) {
        JSONObject logObj = new JSONObject();
        try {
            logObj.put("timestamp", time);
            logObj.put("tag", tag);
            logObj.put("level", level);
            logObj.put("message", msg);
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                logObj.put((String) entry.getKey(), entry.getValue());
            }
            logObj.put("servertime", ServerClock.getInstance().getServerTime());
            logObj.put("servertimedelta", ServerClock.getInstance().delta);
            enqueue(logObj);
        } catch (JSONException e) {
            // The record is dropped and never reaches the queue.
            Log.e("RemoteLogger", "Could not save log due to JSONException: " + e);
        }
    }

    public static void enqueue(JSONObject logObj) {
        // uploadThread is set by the constructor, so this needs a built logger; a thread that has
        // ended is restarted before the record is queued.
        if (!uploadThread.isAlive()) {
            startUploadThread();
        }

        // The feature override decides whether each record is also printed with an indent of 4; a
        // null pref counts as off.
        if (Boolean.TRUE.equals(FeatureOverrides.getBooleanPref(R.string.pref_config_print_remote_log_objects_to_console))) {
            try {
                Log.v("RemoteLogger", "Logging: " + logObj.toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        pendingLogs.offer(logObj);
    }

    /**
     * writes logs from pendingLogs to local log file
     */
    public static synchronized void writeLogs(ArrayList<JSONObject> logsIn) {
        if (logsIn.isEmpty()) {
            return;
        }

        try {
            long totalLogSize = 0;
            // Sums the sizes of all files in allLogs. Over maxLogBytes, one oldest file is deleted
            // per call, so the total can stay above the cap for a few calls. Example: with a
            // 1000-byte cap and files of 800 and 600 bytes, the 1400-byte total deletes the older
            // file and the batch is still written.
            File[] files = context.getDir("allLogs", Context.MODE_PRIVATE).listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    totalLogSize += f.length();
                }
            }
            if (totalLogSize > maxLogBytes) {
                if (files != null && files.length > 1) {
                    findOldestLogFile().delete();
                } else {
                    /* There is only 1 file and it's too big. Drop these logs. */
                    return;
                }
            }
            // Starts a new file named after the current time in milliseconds when there is no
            // current file (first write, or after postLogs deleted it) or the current one is over
            // 1,000,000 bytes.
            if ((currentLogFile == null) || (currentLogFile.length() > 1000000)){
                File newPath = context.getDir("allLogs", Context.MODE_PRIVATE);
                String fileName = Long.toString(System.currentTimeMillis());
                currentLogFile = new File(newPath, fileName);
            }
            // Append mode, so a resumed file keeps its earlier records.
            PrintStream ps = new PrintStream(new FileOutputStream(currentLogFile, true));
            for (JSONObject item : logsIn) {
                try{
                    // A control record only sets stickyInfo[key] = msg and is not written; the new
                    // value applies to the records after it in this batch and in later ones.
                    if (item.has("update-sticky-info")) {
                        stickyInfo.put(item.getString("key"), item.getString("msg"));
                        continue;
                    }
                    // Both times are treated as milliseconds since the epoch and replaced by
                    // strings in timestampFormat's pattern.
                    String timestamp = timestampFormat.format(item.getLong("timestamp"));
                    item.remove("timestamp");
                    item.put("timestamp",timestamp);

                    String servertime = timestampFormat.format(item.getLong("servertime"));
                    item.remove("servertime");
                    item.put("servertime",servertime);

                    // Sticky keys are put last, so they overwrite any field of the record with the
                    // same name.
                    if (!stickyInfo.isEmpty()) {
                        Set keys = stickyInfo.keySet();
                        for (Object k : keys) {
                            String stickyKey = (String) k;
                            item.put(stickyKey, stickyInfo.get(stickyKey));
                        }
                    }
                } catch (JSONException e){
                    // The record is still written below with whatever fields it had when
                    // preparation failed.
                    Log.e("RemoteLogger", "Got unexpected JSONException during preparation of json for storage: " + e);
                }
                // postLogs reads files line by line and counts each line as one log, so escaped
                // newlines keep one record from splitting into several.
                ps.println(item.toString().replace("\n", "\\n")); // one log object per line
            }

            ps.close();

        } catch (FileNotFoundException e){
            Log.e("RemoteLogger", "Got unexpected FileNotFoundException while opening log file: " + e);
        }
    }

    /**
     * Posts every stored log file to the enabled endpoints and deletes it once posted.
     */
    public static void postLogs() {
        Log.i("RemoteLogger", "postLogs() called");

        // Also resets postAttempts to 0 for this pass.
        lastPostTimeSec = SystemClock.elapsedRealtime() / 1000L;
        postAttempts = 0;
        File[] files = context.getDir("allLogs", Context.MODE_PRIVATE).listFiles();
        // Each file goes out as its own request body, its lines joined with newlines.
        for (File f : files) {
            StringBuilder text = new StringBuilder();
            try {
                int logCount = 0;
                try (FileInputStream fis = new FileInputStream(f);
                     BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                        logCount++;
                    }
                }
                Log.i("RemoteLogger", "found " + logCount + " logs");
                String bulkLogJson = text.toString();
                if (bulkLogJson.isEmpty()){
                    Log.i("RemoteLogger", "postLogs() json is empty");
                    return;
                }
                boolean purgeableLogs = false;

                // push to loggly if enabled
                if (logglyService != null) {
                    try {
                        // Only a 200 reply marks the file for deletion.
                        Response<String> logglyPostResponse = logglyService.log(token, oldestLogFile, bulkLogJson).execute();
                        Log.i("RemoteLogger", "loggly POST response: " + logglyPostResponse.code());
                        if (logglyPostResponse.code() == HttpURLConnection.HTTP_OK) {
                            purgeableLogs = true;
                        }
                    } catch (IOException e) {
                        Log.i("RemoteLogger", "loggly postLogs() IOException error: " + e.getMessage());
                    }
                }

                // push to elasticsearch log endpoint if enabled
                if (elkService != null) {
                    try {
                        // Sends the same body to the elk base URL through the elk client and its
                        // interceptors.
                        Response<String> elklogger = elkService.log(bulkLogJson).execute();
                        Log.i("RemoteLogger", "elklogger PUT response: " + elklogger.toString());
                        // a response from the elk endpoint decides whether the logs are purged
                        purgeableLogs = (elklogger.code() == HttpURLConnection.HTTP_OK);
                    } catch (IOException e) {
                        Log.i("RemoteLogger", "elklogger postLogs() IOException error: " + e.getMessage());
                    }
                }

                // Clearing currentLogFile makes the next writeLogs start a fresh file instead of
                // appending to the deleted path.
                if (purgeableLogs) {
                    f.delete();
                    currentLogFile = null;
                }
            } catch (FileNotFoundException e) {
                // A read failure on any file ends the pass, and the files after it wait for the
                // next call.
                Log.i("RemoteLogger", "postLogs() FileNotFoundException: " + e);
                return;
            } catch (IOException e) {
                Log.i("RemoteLogger", "postLogs() IOException: " + e);
                return;
            }

        }
    }

    /**
     * Settings go into static fields, so every static method works from the values of the one
     * logger built; this.context and this.token also refer to static fields.
     */
    public RemoteLogger(Context context,
                         boolean logglyEnabled,
                         boolean elkEnabled,
                         String token,
                         String tag,
                         String logglyUrl,
                         String elkUrl,
                         int uploadIntervalSec,
                         int batchSize,
                         int retryDelayMs,
                         HashMap extras,
                         int maxLogBytes) {

        this.context = context;
        this.token = token;
        RemoteLogger.oldestLogFile = tag;
        RemoteLogger.uploadIntervalSec = uploadIntervalSec;
        RemoteLogger.batchSize = batchSize;
        RemoteLogger.retryDelayMs = retryDelayMs;
        RemoteLogger.stickyInfo = extras;
        RemoteLogger.maxLogBytes = maxLogBytes;

        // continue writing into the most recently modified log file
        File[] fileList = context.getDir("allLogs", Context.MODE_PRIVATE).listFiles();
        File newestFile = null;
        if (fileList != null && fileList.length != 0) {
            newestFile = fileList[0];
            for (int i = 1; i < fileList.length; i++) {
                if (newestFile.lastModified() < fileList[i].lastModified()) {
                    newestFile = fileList[i];
                }
            }
        }
        // writeLogs keeps appending to this resumed file until it grows past the rotation size.
        currentLogFile = newestFile;
        // Locale.US keeps the digits from varying with the device locale; the pattern ends with a
        // numeric zone offset.
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

        OkHttpClient.Builder logglyClientBuilder = new OkHttpClient.Builder();
        // Both clients allow two minutes to connect and two to read, since one request can carry a
        // whole log file.
        logglyClientBuilder.readTimeout(2, TimeUnit.MINUTES);
        logglyClientBuilder.connectTimeout(2, TimeUnit.MINUTES);
        OkHttpClient logglyClient = new OkHttpClient(logglyClientBuilder);

        OkHttpClient.Builder elkClientBuilder = new OkHttpClient.Builder();
        elkClientBuilder.readTimeout(2, TimeUnit.MINUTES);
        elkClientBuilder.connectTimeout(2, TimeUnit.MINUTES);
        elkClientBuilder.interceptors().add(new GzipRequestInterceptor());
        elkClientBuilder.interceptors().add(new LoggingHeadersInterceptor());
        OkHttpClient elkClient = new OkHttpClient(elkClientBuilder);

        Retrofit logglyRetrofitBuilder = new Retrofit.Builder()
                .baseUrl(logglyUrl)
                .client(logglyClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        // Only the elk Retrofit gets the extra call adapter factories; both use the scalars
        // converter, so bodies go out as raw strings.
        Retrofit elkRetrofitBuilder = MobiCallAdapterFactoriesKt.addMobiCallAdapterFactories(new Retrofit.Builder()
                .baseUrl(elkUrl)
                .client(elkClient)
                .addConverterFactory(ScalarsConverterFactory.create())
        ).build();

        // A disabled endpoint leaves its service null, and postLogs skips any null service.
        RemoteLogger.logglyService = logglyEnabled ? logglyRetrofitBuilder.create(IBulkLog.class) : null;
        RemoteLogger.elkService = elkEnabled ? elkRetrofitBuilder.create(IBulkLog.class) : null;

        // Started last, once every static field has been set.
        startUploadThread();
    }
}
