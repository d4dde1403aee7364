/*
 * Adapts sequencer tasks to RxJava 1 completables and, through the interop bridge, to RxJava 3
 * ones; the RxJava 3 path builds the RxJava 1 completable first, so both run the task the same
 * way.
 */
package transformers

import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.sequencer.task.BaseSequencerTask
import com.symerex.client.connect.core.sequencer.task.TaskConverter
import com.symerex.client.connect.core.sequencer.task.TaskExecutor
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import rx.Completable
import rx.CompletableEmitter
import rx.functions.Action1

/**
 * Turns a task into a completable that runs it through a TaskExecutor on each subscription.
 */
class DefaultTaskTransformer : TaskConverter<SequencerTask> {
    override fun toCompletable(task: SequencerTask): Completable {
        @Suppress("UNCHECKED_CAST")
        return Completable.fromEmitter(TaskExecutor(task, this) as Action1<CompletableEmitter>)
    }

    /**
     * The cast means a BaseSequencerTask that is not a SequencerTask throws ClassCastException
     * here.
     */
    override fun toRxJava3Completable(task: BaseSequencerTask): io.reactivex.rxjava3.core.Completable =
        RxJavaInterop.toV3Completable(toCompletable(task as SequencerTask))
}
