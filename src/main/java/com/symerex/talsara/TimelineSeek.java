/*
 * Timeline seek whose source id is used unchanged as its URL. init builds the thumbnail list
 * according to media class. Live media walks pages from the cutoff time or the recording start,
 * recordings cover start to start plus duration, and vod makes one item every itemsPerPage
 * seconds. After that it requests the images and reports ready. thumbnailsBetween aligns times to
 * a 6-second grid and names each image by an odd index.
 */
package com.symerex.talsara;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import misc.Dispatcher;
import seekcore.ProgressListener;
import seekcore.SeekItem;
import seekcore.SeekSource;

public final class TimelineSeek extends MobiTalsaRa {
   public TimelineSeek(Context appContext, SeekSource source, Pair seekUrls, String urlTemplate, ProgressListener progressListener,
         long startTime, int chunkMillis, MobiTalsaRaProvider.VS_MEDIA_TYPE mediaType, int timeshiftSeconds) {
      super(appContext, source, seekUrls, urlTemplate, progressListener, startTime, chunkMillis, mediaType, timeshiftSeconds);
   }

   @Override
   public final String getSourceType() {
      return sourceId;
   }

   @Override
   public final void init() {
      if (appContext == null) {
         // Without a context no items are built, and the last flag is false, unlike the true that
         // CatchupSeek passes.
         this.progressListener.onReady(null, 0, false);
      } else {
         super.init();
         int duration = chunkMillis;
         // totalSize holds chunkMillis in milliseconds here. The vod branch overwrites it with
         // seconds.
         this.totalSize = duration;
         boolean isLive = "live".equalsIgnoreCase(mediaClass);
         List items = this.items;
         int pageCount;
         int startSeconds;
         int endSeconds;
         if (isLive) {
            boolean isRecording = MobiTalsaRaProvider.VS_MEDIA_TYPE.RECORDING == mediaType;
            // itemsPerPage must be non-zero, or this division throws ArithmeticException.
            pageCount = imageHeight / this.itemsPerPage;
            startSeconds = (int) (startTime / 1000L);
            endSeconds = duration / 1000 + startSeconds;
            int from;
            if (isRecording) {
               from = startSeconds;
            } else {
               // A non-recording live timeline starts from the cutoff time, converted to seconds.
               from = (int) (Dispatcher.getCutoffMillis() / 1000L);
            }

            Pair range = new Pair(from, endSeconds);
            int current = (Integer) range.getFirst();
            int end = (Integer) range.getSecond();

            // Step forward page by page until the window start is reached
            for (int page = 0; page < pageCount; ++page) {
               // With start 1000, from 980 and itemsPerPage 6, current advances to 986, 992, 998
               // and 1004, and items are added on page 4. This needs a pageCount of at least 5. If
               // the start is never reached, no items are added.
               if (current >= startSeconds) {
                  items.addAll(this.thumbnailsBetween(current, end));
                  break;
               }

               current += this.itemsPerPage;
            }
         } else if ("recordings".equalsIgnoreCase(mediaClass)) {
            startSeconds = (int) (startTime / 1000L);
            endSeconds = duration / 1000 + startSeconds;
            Pair range = new Pair(startSeconds, endSeconds);
            items.addAll(this.thumbnailsBetween((Integer) range.getFirst(), (Integer) range.getSecond()));
            // Only recordings and vod update the page count; the live branch does not.
            this.updatePageCount();
         } else if ("vod".equalsIgnoreCase(mediaClass)) {
            int seconds = duration / 1000;
            this.totalSize = seconds;
            ArrayList thumbnails;
            thumbnails = new ArrayList();
            int imageIndex = 1;

            // itemsPerPage must be positive, or this loop never ends. For example, chunkMillis
            // 20,000 with step 6 gives times 0, 6, 12 and 18, named 1, 3, 5 and 7.jpeg.
            for (int time = 0; time < seconds; time += this.itemsPerPage) {
               String name = imageIndex + ".jpeg";
               thumbnails.add(new SeekItem(time, name));
               imageIndex += 2;
            }

            items.addAll(thumbnails);
            this.updatePageCount();
         }

         this.requestSeekImages(Dispatcher.getCutoffMillis());
         ProgressListener listener;
         if ((listener = this.progressListener) != null) {
            // The position passed is itemsPerPage, reported for every media class.
            listener.onReady(null, this.itemsPerPage, false);
         }

      }
   }

   public final ArrayList thumbnailsBetween(int from, int to) {
      ArrayList thumbnails = new ArrayList();
      // Rounds down to a multiple of 6: 20 becomes 18, and -5 becomes -6.
      int time = (int)Math.floor((double)from / 6.0) * 6;

      while(time <= to) {
         int imageIndex = time / 6;
         // An even index is moved up to the next odd one. The item keeps its grid time, even
         // though its image index can point later. For example, time 24 gives index 5.
         if (imageIndex % 2 != 1) {
            ++imageIndex;
         }

         // For from 20, to 40 and step 6, this yields (18, 3.jpeg), (24, 5.jpeg) and (30, 5.jpeg).
         // Time 36 maps to index 7, and 42 is over 40, so it is skipped.
         if (imageIndex * 6 <= to) {
            String name = imageIndex + ".jpeg";
            thumbnails.add(new SeekItem(time, name));
         }

         // The loop advances by itemsPerPage, not by 6, so a step that is not a multiple of 6
         // moves the times off the grid.
         time += this.itemsPerPage;
      }

      return thumbnails;
   }
}
