/*
 * A generic Runnable whose run method returns without doing anything.
 */
package util.concurrent;

public final class FutureRunnable<V> implements Runnable {

    @Override
    public void run() {
    }
}
