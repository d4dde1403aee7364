package app.session;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * {@link InvocationHandler} which handles all {@link MediaSession.MediaSessionListener} callbacks
 * by forwarding the call to each registered {@link MediaSession.MediaSessionListener}.
 */
public final class ListenerProxyHandler implements InvocationHandler {
  public final MediaSession owner;

  public ListenerProxyHandler(MediaSession owner) {

    this.owner = owner;
  }

  /**
   * Every call goes to each listener in turn and always returns null, so only void listener
   * methods fit this proxy.
   */
  @Override
  public final Object invoke(Object proxy, Method method, Object[] args)
                throws IllegalAccessException, InvocationTargetException {
    // An exception from one listener stops the loop, so later listeners do not receive that call.
    for (MediaSession.MediaSessionListener listener: owner.getListeners()) {
      method.invoke(listener, args);
    }
    return null;
  }
}
