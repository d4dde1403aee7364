/*
 * An rx Action0 whose call runs one of four unrelated tasks picked by kind, with the two untyped
 * args cast to that task's types. The tasks are: forwarding an error to a session's state machine,
 * emitting one timer tick and rescheduling, resetting an inline player's views, or relaying a
 * token callback's state to a progress listener.
 */
package app.session;

import android.view.ViewGroup;

import rx.functions.Action0;

import com.symerex.client.connect.core.util.rx.TimerOnSubscribe;
import com.symerex.client.connect.tv.playback.InlinePlayerController;
import com.symerex.talsara.MobiTalsaRaProvider;

import seekcore.ProgressListener;
import rx.Subscriber;

public final class ActionDispatcher implements Action0 {
    
	public final int kind;
	
	public final Object arg1;
	public final Object arg2;

	public ActionDispatcher(int kind, Object arg1, Object arg2) {
	  this.kind = kind;
	  this.arg1 = arg1;
	  this.arg2 = arg2;
	}
	
	@Override
	public void call() {
	  switch (this.kind) {
	  case 0:
	    ((MediaSession) this.arg1).stateMachine.onError((Throwable) this.arg2);
	    break;
	  case 1:
	    TimerOnSubscribe emitter = (TimerOnSubscribe) this.arg1;
	    Subscriber subscriber = (Subscriber) this.arg2;
 	    // A subscriber that has unsubscribed gets no tick and is not rescheduled, which ends the
 	    // timer chain.
 	    if (!subscriber.isUnsubscribed()) {
          try {
            // Emits the counter and then increments it, so the ticks run 0, 1, 2 and so on. A
            // failure in onNext or in scheduling goes to onError instead of being thrown.
            subscriber.onNext(emitter.counter++);
            emitter.schedule(subscriber);
          }
          catch (Throwable error) {
            subscriber.onError(error);
          }
        }
	    break;
	  case 2:
        boolean useHardwareDecoder = InlinePlayerController.useHardwareDecoder;
        InlinePlayerController playerController=(InlinePlayerController) this.arg1;
        ViewGroup viewGroup=(ViewGroup) this.arg2;
        playerController.resetViews(viewGroup);
        break;
	  default:
		MobiTalsaRaProvider.TokenCallback tokenCallback = (MobiTalsaRaProvider.TokenCallback)this.arg1;
	    ProgressListener progressListener = (ProgressListener) this.arg2;
	    if (tokenCallback.response != null) {
	      progressListener.onReady(tokenCallback.response, tokenCallback.position, MobiTalsaRaProvider.getInstance().initialized);
	    }
	    if (tokenCallback.finished) {
	      progressListener.onComplete();
	    }
	    progressListener.onProgress(tokenCallback.fraction);
	    // The message is cleared after delivery, so a later call with the same callback does not
	    // report it again.
	    if (tokenCallback.message != null) {
	      progressListener.onError(tokenCallback.message);
	      tokenCallback.message = null;
	    }
	    break;
	  }
	}

}
