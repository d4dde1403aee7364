/*
 * An RxJava 3 Consumer with two behaviours picked by kind. Kind 0 treats the value as program data
 * and starts live playback on the session in arg1, using the request, timing logger and channel
 * from arg2 to arg4. Any other kind treats the value as an error, and for an HTTP 404 only it
 * resets the LocalizedStrings in arg1: it clears both caches, drops the remote dictionary and
 * calls updateLocale using the LanguageSupport in arg3 and the Context in arg4.
 */
package app.session;

import android.content.Context;
import android.util.TimingLogger;

import app.localization.LanguageSupport;
import app.localization.LocalizedStrings;

import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.rest.data.ProgramData;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

import org.slf4j.Logger;

import retrofit2.HttpException;
import java.net.HttpURLConnection;

public final class ErrorConsumer implements Consumer {
    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;


    /**
     * kind is the last parameter, unlike the field order.
     */
    public ErrorConsumer( Object arg1, Object arg2
        , Object arg3, Object arg4,int kind) {
        this.kind=kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

   @Override
   public void accept(Object o) {
       switch (kind) {
           case 0: {
               ((MediaSession) this.arg1).startLivePlayback((MediaSession.MediaRequest) this.arg2,
                       (TimingLogger) this.arg3, (EpgChannel) this.arg4, (ProgramData)     o);
               break;
           }
           default: {
               Throwable throwable = (Throwable)o;
               // Non-HTTP errors and HTTP codes other than 404 are ignored without logging.
               if (throwable instanceof HttpException) {
                   HttpException error = ((HttpException) throwable);
                   int responseCode = error.code();
                   if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                       // Built as the arg2 prefix, then "NET-", the diagnostic code and the
                       // status. For example, prefix P gives P + "NET-" + code + "404".
                       String diagnosticCode = new StringBuilder().append((String) this.arg2).append("NET-").append(RestUtil.diagnosticCode(error)).append(responseCode).toString();
                       Logger logger = ((LocalizedStrings)this.arg1).logger;
                       logger.error("Failed to load remote dictionary : {}", diagnosticCode);

                       ((LocalizedStrings)this.arg1).resourceEntryCache.clear();
                       ((LocalizedStrings)this.arg1).stringCache.clear();

                       ((LocalizedStrings)this.arg1).remoteDictionary = null;
                       // The warning swaps the arg2 prefix for this Locale's display name, built
                       // from the preferred language.
                       Locale updatedLocale = new Locale(((LanguageSupport )this.arg3).getPreferredLanguage());

                       diagnosticCode = updatedLocale.getDisplayName() + "NET-" + RestUtil.diagnosticCode(error) + responseCode;

                       logger.warn("Fallback to baked in dictionary file for current locale: {}", diagnosticCode);

                       ((LocalizedStrings)this.arg1).updateLocale((Context)this.arg4, (LanguageSupport )this.arg3, new Locale(((LanguageSupport )this.arg3).getPreferredLanguage()));
                   }
               }
           }
       }
   }
}
