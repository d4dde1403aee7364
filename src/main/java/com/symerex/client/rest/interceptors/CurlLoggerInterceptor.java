package com.symerex.client.rest.interceptors;

import okio.Buffer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.callbacks2.CallbackHub;

public class CurlLoggerInterceptor implements Interceptor {
    public interface Logger {
        /**
         * When no logger is given, output goes to a CallbackHub created with the argument 15.
         */
        Logger DEFAULT = new CallbackHub(15);

        void log(String curl);
    }

    private static final String TAG = "CurlLogger";
    private final Logger logger;

    /**
     * Default constructor
     */
    public CurlLoggerInterceptor() {
        this(Logger.DEFAULT);
    }

    public CurlLoggerInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * String equivalent of _curl request.
     *
     * @param url     the end point
     * @param method  the request methods ie GET, POST, PUT, etc
     * @param headers the headers associated with request. Can be {@code null}.
     * @param payload the payload associated with request. Can be {@code null}.
     * @return the curl request
     */
    private String getCurlCommand(String url, String method, Map<String, List<String>> headers, String payload) {
        StringBuilder builder = new StringBuilder();
        // The method is always written explicitly with -X, even for GET.
        builder.append("curl -X ").append(method);
        boolean shouldAddCompressedParam = false;
        if (headers != null && headers.keySet().size() > 0) {
            for (String headerKey : headers.keySet()) {
                // Multiple values of one header are joined into a single line with commas.
                String rawheaderValue = toCSV(headers.get(headerKey));
                String headerKeySantized = removeDoubleQuotations(headerKey);
                String headerValue = removeDoubleQuotations(rawheaderValue);
                // The --compressed flag is added only when Accept-Encoding is exactly gzip after
                // its quotes are removed. A list such as "gzip, deflate" does not add it.
                if ("Accept-Encoding".equalsIgnoreCase(headerKeySantized)
                        && "gzip".equalsIgnoreCase(headerValue)) {
                    shouldAddCompressedParam = true;
                }
                // Each header is wrapped in double quotes. Any quotes still left inside the header
                // are not escaped.
                builder.append(" ").append("-H").append(" ")
                        .append('"').append(headerKeySantized).append(':').append(headerValue).append('"');
            }
        }

        if (payload != null && payload.length() > 0) {
            // $'...' is ANSI-C quoting; a single quote inside the payload is not escaped and would
            // end the argument early.
            builder.append(" --data $'").append(payload).append('\'');
        }

        if (shouldAddCompressedParam) {
            builder.append(" --compressed ");
        } else {
            builder.append(" ");
        }

        builder.append('"')
                .append(url).append('"');
        return builder.toString();
    }

    /**
     * Remove the matching double quotes from the start and the end of the string
     *
     * @param text the source string
     * @return the clean string without double quotation at the start or at the end
     */
    private String removeDoubleQuotations(String text) {
        if (text != null && text.length() != 0 && text.charAt(0) == '"') {
            int startIndex = 0;
            int endIndex = text.length();
            // Only matching pairs are stripped, from both ends at once, for up to half the length.
            // For example, "\"\"a\"\"" becomes a, and "\"a" is left unchanged because its last
            // character is not a quote.
            int lengthToStrip = (text.length() >> 1) - 1;
            for (int i = 0; i <= lengthToStrip; i++) {
                if (text.charAt(i) == '"' && text.charAt(text.length() - 1 - i) == '"') {
                    startIndex = i + 1;
                    endIndex = text.length() - 1 - i;
                } else {
                    break;
                }
            }
            // Trimming only happens once a leading quote has been found. A string without a
            // leading quote is returned as it is, including any surrounding spaces.
            text = text.substring(startIndex, endIndex).trim();
        }
        return text;
    }

    /**
     * Convert the list to comma separated string.
     *
     * @param list the source list
     * @return the converted CSV string
     */
    private String toCSV(List<String> list) {
        StringBuilder builder = new StringBuilder();
        // A null list would throw an exception here. An empty list gives "".
        for (String value : list) {
            if (builder.length() != 0) {
                builder.append(',');
            }
            builder.append(value);
        }

        return builder.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String url = request.url().toString();
        String method = request.method();
        String payload = null;
        Map<String, List<String>> headers = null;

        Headers requestHeaders = request.headers();
        if (requestHeaders != null) {
            headers = requestHeaders.toMultimap();
        }
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            // The body is copied into a separate buffer so that the request itself is sent
            // unchanged. A one-shot body may not allow being written twice.
            Buffer buffer = new Buffer();
            String charsetName = "UTF-8";

            // UTF-8 is used when the content type gives no charset.
            Charset charset = Charset.forName(charsetName);
            requestBody.writeTo(buffer);
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            payload = buffer.readString(charset);
        }

        logger.log(getCurlCommand(url, method, headers, payload));
        // The request is logged before it is sent, so a request that fails is still logged.
        return chain.proceed(chain.request());
    }
}
