/*
 * Wraps a Callable as a FutureTask that reports how the task ended (result, error, cancellation or
 * executor refusal) to every registered listener. FutureTask calls done() once, when the task
 * reaches its final state, and done() reads that settled outcome through get() to pick one
 * callback per listener. Static helpers let a callable poll for interruption and let a pool be
 * shut down so that talkers still waiting in its queue report a cancellation.
 */
package au.com.ralmefen.futureTalker;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * A task for an executor that tells its listeners its result, its cancellation or its error.
 */
public class FutureTalker<T> extends FutureTask<T>
{
    private final Callable<T> callable;
    /**
     * Copy-on-write, so listeners can be added from another thread while done() iterates; a
     * listener added after done() has run is never told.
     */
    private final List<IFutureListener<T>> listeners = new CopyOnWriteArrayList<>();

    public FutureTalker(Callable<T> callable)
    {
        super(callable);
        this.callable = callable;
    }

    public Callable<T> getCallable()
    {
        return callable;
    }

    public void addListener(IFutureListener<T> listener)
    {
        listeners.add(listener);
    }

    /**
     * Ends this talker with the executor's refusal, heard as an error.
     */
    public void rejected(RejectedExecutionException rex)
    {
        // setException only takes effect if the task has not already ended, so after completion or
        // cancellation this changes nothing and done() does not run again.
        setException(rex);
    }

    /**
     * Tells each listener once, on the thread that ended the task.
     */
    @Override
    protected void done()
    {
        T result = null;
        Throwable error = null;
        CancellationException cancelled = null;
        try
        {
            // The task is already done, so get() returns at once or throws the settled outcome; at
            // most one of cancelled or error ends up set, and a null result is reported as a
            // result.
            result = get();
        }
        catch (CancellationException cex)
        {
            cancelled = cex;
        }
        catch (ExecutionException eex)
        {
            // Unwraps the callable's own exception, so listeners get the thrown object itself;
            // after rejected() this is the RejectedExecutionException.
            error = eex.getCause();
        }
        catch (InterruptedException iex)
        {
            // get() does not wait once the task is done.
            error = iex;
        }
        for (IFutureListener<T> listener : listeners)
        {
            if (cancelled != null)
                listener.futureCancelled(cancelled, this);
            else if (error != null)
                listener.futureError(error, this);
            else
                listener.futureResult(result, this);
        }
    }

    /**
     * Lets a callable stop early: throws once the thread is interrupted, clearing the flag.
     */
    public static void ifInterruptedStop() throws InterruptedException
    {
        if (Thread.interrupted())
            throw new InterruptedException();
    }

    /**
     * Shuts the pool down, interrupting running tasks, and cancels the talkers still queued.
     */
    public static void shutdownNow(ExecutorService pool)
    {
        for (Runnable queued : pool.shutdownNow())
        {
            // shutdownNow returns queued tasks that never started; cancel(false) makes each talker
            // run done() on this thread, so its listeners hear a cancellation, while other
            // runnables are left unrun and untold.
            if (queued instanceof FutureTalker)
                ((FutureTalker<?>) queued).cancel(false);
        }
    }
}
