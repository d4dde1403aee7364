// Stand-in for Stetho's OkHttp 3 interceptor (not served): a small replacement that passes each request on and, once Stetho
// is initialized, logs the request line, the response code, the body length and the time taken under "Stetho".
package com.facebook.stetho.okhttp3;

import android.os.SystemClock;
import android.util.Log;

import com.facebook.stetho.Stetho;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {
    private static final String TAG = "Stetho";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!Stetho.isInitialized()) {
            return chain.proceed(request);
        }
        long startMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED " + request.url() + ": " + e);
            throw e;
        }
        long tookMs = SystemClock.elapsedRealtime() - startMs;
        long length = response.body() != null ? response.body().contentLength() : -1;
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + " ms, "
                + (length >= 0 ? length + " bytes" : "unknown length") + ")");
        return response;
    }
}
