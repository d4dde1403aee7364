/*
 * Callback that receives a finished Play Services Task.
 */
package app.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(com.google.android.gms.tasks.Task<TResult> task);
}
