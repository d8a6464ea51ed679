/*
 * Runs doInBackground on a worker thread and delivers progress and the result back to the thread
 * whose Looper backs the shared static handler. executeOnExecutor wraps a Worker callable in a
 * TaskFuture and submits it to an executor. The Worker posts the result itself. The future's
 * done() posts null only if the callable never ran, so the handler receives exactly one result
 * message. The handler then calls onPostExecute or onCancelled and marks the task FINISHED. Each
 * instance runs once: PENDING, then RUNNING, then FINISHED.
 */
package com.server.auditor.ssh.client.sftp;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.server.auditor.ssh.client.utils.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SupportAsyncTask<Params, Progress, Result> {
    /**
     * Touching sHandler forces the static initializer to run. The no-arg Handler constructor binds
     * to the calling thread's Looper, so call this from the thread that should receive callbacks,
     * normally the main thread, before any task loads the class elsewhere.
     */
    public static void init() {
        sHandler.getLooper();
    }
     public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }
     private volatile SupportAsyncTask.Status mStatus;
    /**
     * Set to true when the worker's call() starts. TaskFuture.done() checks it so that a task
     * cancelled before it ran still gets a result posted, while a task that ran is not posted
     * twice.
     */
    final AtomicBoolean mTaskInvoked;
    private final FutureTask<Result> mFuture;
    private final SupportAsyncTask.WorkerRunnable<Params, Result> mWorker;
    private static final String LOG_TAG = "AsyncTask";
    private static final int KEEP_ALIVE = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    private static final int MESSAGE_POST_RESULT = 1;
    /**
     * Bounded to 10 waiting tasks. With one thread, a task submitted while one runs and ten wait
     * is rejected by the executor's default policy.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue(10);
    public static final Executor SERIAL_EXECUTOR;
    private static final SupportAsyncTask.InternalHandler sHandler;
    private static volatile Executor sDefaultExecutor;

    protected abstract Result doInBackground(Params... params);

    /**
     * Called from TaskFuture.done(). It posts only when call() never started, for example when the
     * task was cancelled while still queued.
     */
    final void postResultIfNotInvoked(Result result) {
        boolean wasTaskInvoked = this.mTaskInvoked.get();
        if(!wasTaskInvoked) {
            this.postResult(result);
        }

    }

    final Result postResult(Result result) {
        // what 1 is the result case in InternalHandler. The result is wrapped in a one-element
        // array because AsyncTaskResult carries varargs data.
        Message message = sHandler.obtainMessage(1, new SupportAsyncTask.AsyncTaskResult(this, new Object[]{result}));
        message.sendToTarget();
        return result;
    }

    public SupportAsyncTask() {
        this.mStatus = Status.PENDING;
        this.mTaskInvoked = new AtomicBoolean();
        this.mWorker = new SupportAsyncTask.Worker(this);
        this.mFuture = new SupportAsyncTask.TaskFuture(this, this.mWorker);
    }

    public final SupportAsyncTask.Status getStatus() {
        return this.mStatus;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        this.onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return this.mFuture.isCancelled();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return this.mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return this.mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.mFuture.get(timeout, unit);
    }

    public final SupportAsyncTask<Params, Progress, Result> execute(Params... params) {
        return this.executeOnExecutor(sDefaultExecutor, params);
    }

    public final SupportAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // Any non-PENDING status throws, so a task object cannot be reused after it has run once.
        if(this.mStatus != Status.PENDING) {
            switch(this.mStatus) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        this.mStatus = Status.RUNNING;
        // Status is already RUNNING here, and onPreExecute runs synchronously on the caller's
        // thread before the work is queued.
        this.onPreExecute();
        this.mWorker.mParams = params;
        exec.execute(this.mFuture);
        return this;
    }

    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    protected final void publishProgress(Progress... values) {
        // Progress is dropped once the task is cancelled, so onProgressUpdate never runs after
        // cancel().
        if(!this.isCancelled()){
        sHandler.obtainMessage(2, new SupportAsyncTask.AsyncTaskResult(this, values)).sendToTarget();}
    }

    /**
     * Runs on the handler's thread. The status becomes FINISHED only after the callback returns,
     * so getStatus() still reports RUNNING inside onPostExecute or onCancelled.
     */
    final void finish(Result result) {
        if(this.isCancelled()) {
            this.onCancelled(result);
        } else {
            this.onPostExecute(result);
        }

        this.mStatus = Status.FINISHED;
    }

    static {
        // One core thread and one maximum thread make tasks run one at a time in queue order. Idle
        // threads time out after one second, but core threads are kept unless the executor is
        // configured otherwise.
        SERIAL_EXECUTOR = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, sPoolWorkQueue);
        sHandler = new SupportAsyncTask.InternalHandler();
        sDefaultExecutor = SERIAL_EXECUTOR;
    }


    public static enum Status {
        PENDING,
        RUNNING,
        FINISHED;

        private Status() {
        }
    }

    private static class AsyncTaskResult<Data> {
        final SupportAsyncTask mTask;
        final Data[] mData;

        AsyncTaskResult(SupportAsyncTask task, Data... data) {
            this.mTask = task;
            this.mData = data;
        }
    }

    private static class InternalHandler extends Handler {
        private InternalHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            SupportAsyncTask.AsyncTaskResult result = (SupportAsyncTask.AsyncTaskResult)msg.obj;
            // Case 1 comes from postResult and ends the task. Case 2 comes from publishProgress
            // and passes the whole progress array.
            switch(msg.what) {
            case 1:
                result.mTask.finish(result.mData[0]);
                break;
            case 2:
                result.mTask.onProgressUpdate(result.mData);
                break;
            }

        }
    }

    private static class TaskFuture<Result> extends FutureTask<Result> {
        final SupportAsyncTask task;

        TaskFuture(SupportAsyncTask task, Callable<Result> callable) {
            super(callable);
            this.task = task;
        }

        @Override
        protected void done() {
            try {
                // done() runs once the future completes, so get() does not block. It returns the
                // value, or throws the exception raised by the callable or by cancellation.
                Object result = this.get();
                task.postResultIfNotInvoked((Result) result);
            } catch (InterruptedException e) {
                Logger.w("AsyncTask", e);
            } catch (ExecutionException e) {
                // A failure inside doInBackground is rethrown with its original cause on the
                // worker thread. No result message is posted in that case.
                throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
            } catch (CancellationException e) {
                // On cancellation the value is lost, so null is posted, and only if the worker
                // never ran. Otherwise the worker's own postResult stands.
                this.task.postResultIfNotInvoked(null);
            } catch (Throwable e) {
                throw new RuntimeException("An error occured while executing doInBackground()", e);
            }

        }
    }

    private static class Worker<Params, Result> extends SupportAsyncTask.WorkerRunnable<Params, Result> {
        final SupportAsyncTask task;
        Worker(SupportAsyncTask task) {
            this.task = task;
        }

        @Override
        public Result call() {
            // The flag must be set before doInBackground runs so that a cancel during the work
            // does not also post null from done().
            this.task.mTaskInvoked.set(true);
            // Lowers the worker thread to background priority (10) so it competes less with the UI
            // thread.
            Process.setThreadPriority(10);
            return (Result) this.task.postResult(this.task.doInBackground(this.mParams));
        }
    }

    private abstract static class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] mParams;

        private WorkerRunnable() {
        }
    }

}
