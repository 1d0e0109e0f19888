/*
 * Drives FutureTalker with a three-thread pool: five tasks start, the fifth is cancelled at once,
 * and each listener callback calls startTask for a replacement. A static latch caps task creation
 * at ten; main waits on it, then calls FutureTalker.shutdownNow on the pool.
 */
package au.com.ralmefen.futureTalker.test;

import au.com.ralmefen.futureTalker.FutureTalker;
import au.com.ralmefen.futureTalker.IFutureListener;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public class TalkerTest implements IFutureListener<Integer>
{
    /**
     * Must exist before start runs, since startTask locks on it.
     */
    static CountDownLatch latch;
    ThreadPoolExecutor threadPool;

    public static void main(String[] args)
    {

	latch = new CountDownLatch(10);
	new TalkerTest().start();
    }

    public void start()
    {

	threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);

	startTask();
	startTask();
	startTask();
	startTask();

	FutureTalker futureTalker = startTask();
	futureTalker.cancel(true);

	try
	{
	    // Returns once ten tasks have been created, not once they finish, so some may still be
	    // running at shutdown.
	    latch.await();
	}
	catch (InterruptedException iex)
	{
	}
	System.out.println("All tasks created. Shutting Down.");

	FutureTalker.shutdownNow(threadPool);
    }

    protected FutureTalker startTask()
    {
	FutureTalker<Integer> futureTalker = null;
	// Reading the count, submitting and counting down happen under one lock, so callbacks on pool
	// threads can't create more than ten tasks.
	synchronized (latch)
	{
	    long count = latch.getCount();
	    if (count <= 0)
		return null;
	    // Names run from 10 down to 1; the first call sees count 10.
	    futureTalker = new FutureTalker<Integer>(new Task("" + count));
	    futureTalker.addListener(this);
	    try
	    {
		threadPool.execute(futureTalker);
	    }
	    catch (RejectedExecutionException rex)
	    {
		// A rejected task still counts toward the ten.
		futureTalker.rejected(rex);
	    }

	    latch.countDown();
	    return futureTalker;
	}
    }

    public void futureResult(Integer result, FutureTalker<Integer> talker)
    {
	Task task = (Task) talker.getCallable();
	System.out.println("Task " + task.getName() + " returned " + result);

	// Start a new Task
	startTask();

    }

    public void futureCancelled(CancellationException t, FutureTalker<Integer> talker)
    {
	Task task = (Task) talker.getCallable();
	System.out
		.println("Task " + task.getName() + " was cancelled. " + t.getClass().getName() + "  Message:" + t.getMessage());
	startTask();
    }

    public void futureError(Throwable t, FutureTalker<Integer> talker)
    {
	Task task = (Task) talker.getCallable();
	System.out.println("Task " + task.getName() + " stopped due to error. " + t.getClass().getName() + "  Message:"
		+ t.getMessage());
	startTask();
    }

}
