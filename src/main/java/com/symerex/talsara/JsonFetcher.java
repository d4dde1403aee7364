/*
 * Request that reads an HTTP response body as UTF-8 text and hands the parsed JSONObject, together
 * with the response, to a JsonCallback. Only a 200 status gets its body parsed. Any other status,
 * and any body that fails to parse, reaches the callback with a null object. The callback field
 * can be set to null from outside, as CatchupSeek.release does, and results are then discarded.
 */
package com.symerex.talsara;

import android.util.Log;

import com.symerex.client.connect.core.CallbackDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.symerex.client.rest.data.NetworkResponse;
import seekcore.SeekSource;
import seekcore.SourceRequest;

public final class JsonFetcher extends SourceRequest {
   public JsonCallback callback;

   public JsonFetcher(SeekSource src, MobiTalsaRa seek, CallbackDispatcher callback) {
      super(src, seek);
      this.callback = callback;
      new ArrayList();
   }

   public final void handleResponse(NetworkResponse response, InputStream stream) {
      // For a status other than 200, the stream is not read here and the callback gets the
      // response with a null object.
      if (response.statusCode == HttpURLConnection.HTTP_OK) {
         JSONObject json = null;

         try {
            // readStream can return partial or empty text after an I/O error. JSONObject then
            // throws, and json stays null.
            json = new JSONObject(readStream(stream));
         } catch (JSONException e) {
            Log.e("com.symerex.talsara.j", "Failed to get json object " + e.getMessage());
         }

         JsonCallback callback;
         // The field is copied into a local first, so a concurrent release that clears it between
         // the check and the call cannot cause a NullPointerException.
         if ((callback = this.callback) != null) {
            callback.onResponse(response, json);
         }
      } else {
         JsonCallback callback;
         if ((callback = this.callback) != null) {
            callback.onResponse(response, (JSONObject)null);
         }
      }

   }

   /**
    * Reads the whole stream as UTF-8; on an I/O error it returns whatever was read so far. The
    * stream is closed in all cases.
    */
   public static String readStream(InputStream stream) {
      Object writer = new StringWriter();
      // The body is read in chunks of up to 1024 chars into the StringWriter.
      char[] buffer = new char[1024];

      try {
         Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

         int read;
         while((read = reader.read(buffer)) != -1) {
            ((Writer)writer).write(buffer, 0, read);
         }

         stream.close();
      } catch (UnsupportedEncodingException e) {
         Log.e("com.symerex.talsara.j", "Failed to create reader with exception " + e.getMessage());
      } catch (IOException e) {
         Log.e("com.symerex.talsara.j", "Failed to convertStreamToString() with exception " + e.getMessage());
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
            Log.e("com.symerex.talsara.j", "Failed to close stream with exception " + e.getMessage());
         }
      }

      return ((Writer)writer).toString();
   }

   /**
    * Receives the response and its parsed JSON. The JSON is null when the status is not 200 or the
    * body did not parse.
    */
   public interface JsonCallback {
      void onResponse(NetworkResponse response, JSONObject json);
   }
}
