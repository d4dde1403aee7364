/*
 * Runnable whose job depends on kind, and whose target must match that kind or the cast throws
 * ClassCastException. Kind 0 reports a cancellation to a TaskCompletionListener's row adapter.
 * Kind 1 drains a MessengerIpcClient's request queue. Kind 2 gives up on a slow service task. Any
 * other kind calls b(false) on a Firebase installations object.
 */
package app.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.firebase.iid.zzj;

import app.loaders.ProviderFactory;

import ipc.IpcRequest;
import ipc.MessengerIpcClient;
import ipc.ServiceTask;

import java.util.concurrent.TimeUnit;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Loops while the client's state is 2, taking one request per pass under the client's lock.
     * Building and sending the message happens outside the lock.
     */
    private final void drainMessageQueue() {
        MessengerIpcClient messengerIpcClient = (MessengerIpcClient) this.target;
        while (true) {
            final IpcRequest ipcRequest;
            synchronized (messengerIpcClient) {
                if (messengerIpcClient.state != 2) {
                    return;
                }
                // An empty queue ends the drain after closeIfIdle.
                if (messengerIpcClient.queue.isEmpty()) {
                    messengerIpcClient.closeIfIdle();
                    return;
                }
                ipcRequest = (IpcRequest) messengerIpcClient.queue.poll();
                // The request is stored in pending under its id, and a task is scheduled 30
                // seconds later with the client and the request. Both happen before sending.
                messengerIpcClient.pending.put(ipcRequest.id, ipcRequest);
                messengerIpcClient.deps.scheduler.schedule(new RecordingItemFocusListener(messengerIpcClient, ipcRequest), 30, TimeUnit.SECONDS);
            }
            if (Log.isLoggable("MessengerIpcClient", 3)) {
                String valueOf = String.valueOf(ipcRequest);
                // The initial capacity is the request text's length plus 8, the length of "Sending
                // ".
                Log.d("MessengerIpcClient", new StringBuilder(String.valueOf(valueOf).length() + 8).append("Sending ").append(valueOf).toString());
            }
            final Context context = messengerIpcClient.deps.context;
            final Messenger messenger = messengerIpcClient.messenger;
            final Message obtain = Message.obtain();
            obtain.what = ipcRequest.what;
            // arg1 carries the request id, the same key used in pending. replyTo gives the
            // receiver the client's own messenger.
            obtain.arg1 = ipcRequest.id;
            obtain.replyTo = messenger;
            Bundle bundle = new Bundle();
            ipcRequest.prepare();
            bundle.putBoolean("oneWay", false);
            bundle.putString("pkg", context.getPackageName());
            bundle.putBundle("data", ipcRequest.data);
            obtain.setData(bundle);
            try {
                final ProviderFactory providerFactory = messengerIpcClient.providers;
                Messenger messenger2;
                // The primary messenger is preferred. The secondary is used only when the primary
                // is null. If both are null, an IllegalStateException leaves run uncaught.
                if ((messenger2 = providerFactory.primary) != null) {
                    messenger2.send(obtain);
                } else {
                    final zzj zzj = providerFactory.secondary;
                    if (zzj == null) {
                        throw new IllegalStateException("Both messengers are null");
                    }
                    final Messenger messenger3 = zzj.b;
                    messenger3.getClass();
                    messenger3.send(obtain);
                }
            } catch (RemoteException e) {
                // A failed send closes the client with code 2, and the loop then tests the state
                // again before sending anything more.
                messengerIpcClient.closeWithError(2, e.getMessage());
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                synchronized (((TaskCompletionListener) target).lock) {
                    if (((TaskCompletionListener) target).listener != null) {
                        ((EpgRowAdapter) ((TaskCompletionListener) target).listener).onCanceled();
                    }
                }
                return;
            case 1:
                drainMessageQueue();
                return;
            case 2:
                ServiceTask serviceTask = (ServiceTask) this.target;
                String action = serviceTask.intent.getAction();
                // 61 is the combined length of the two fixed text parts, 41 and 20 characters, so
                // the builder starts large enough.
                Log.w("FirebaseInstanceId", new StringBuilder(String.valueOf(action).length() + 61).append("Service took too long to process intent: ").append(action).append(" App may get closed.").toString());
                // trySetResult completes the task with null and has no effect if the task is
                // already complete.
                serviceTask.source.trySetResult(null);
                return;
            default:
                com.google.firebase.installations.a_2 installations = (com.google.firebase.installations.a_2) this.target;
                // reads the shared static field; the value itself is not used
                Object installationsLock = com.google.firebase.installations.a_2.k;
                installations.b(false);
                return;
        }
    }
}
