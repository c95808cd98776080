/*
 * Lets a Kotlin coroutine wait for a Play services Task. A Task that is already complete returns
 * its result or throws immediately. Otherwise a cancellable continuation is created and a
 * completion listener is registered to resume it, and the method returns the suspension marker.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class TaskAwaiter {

    public static final <T> Object await(Task<T> task, Continuation<? super T> frame) {
        return awaitInternal(task, (CancellationTokenSource) null, frame);
    }

    /**
     * cancellationSource is passed as null by await.
     */
    private static final <T> Object awaitInternal(final Task<T> task, CancellationTokenSource cancellationSource, Continuation<? super T> frame) {
        if (!task.isComplete()) {
            CancellableContinuationImpl continuationImpl = new CancellableContinuationImpl(IntrinsicsKt.intercepted(frame), 1);
            final CancellableContinuation<T> continuation = continuationImpl;
            // Cancellability must be set up before the listener can resume or cancel the
            // continuation.
            continuationImpl.initCancellability();
            // DirectExecutor runs the listener on whatever thread completes the task, with no
            // thread hop before resuming.
            task.addOnCompleteListener(DirectExecutor.INSTANCE, new OnCompleteListener<T>() {

                @Override
                public final void onComplete(Task<T> completedTask) {
                    Exception failure;
                    Exception error = completedTask.getException();
                    if (error == null) {
                        if (completedTask.isCanceled()) {
                            // A cancelled task with no exception cancels the waiting coroutine.
                            continuation.cancel(null);
                            return;
                        } else {
                            Continuation resumed = continuation;
                            // The raw result is passed as the successful Result value; failures go
                            // through createFailure below.
                            resumed.resumeWith(completedTask.getResult());
                            return;
                        }
                    }
                    failure = error;
                    Continuation resumed = continuation;
                    resumed.resumeWith(ResultKt.createFailure(failure));
                }
            });
            // If the task finished before the listener was added, the listener has already run and
            // this returns the value; otherwise it returns COROUTINE_SUSPENDED.
            Object result = continuationImpl.getResult();
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                DebugProbesKt.probeCoroutineSuspended(frame);
            }
            return result;
        }
        Exception error = task.getException();
        if (error != null) {
            // sneakyThrow never returns; writing throw satisfies flow analysis, and the task's
            // original exception reaches the caller unchanged.
            throw sneakyThrow(error);
        }
        if (!task.isCanceled()) {
            return task.getResult();
        }
        throw new CancellationException("Task " + task + " was cancelled normally.");
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
