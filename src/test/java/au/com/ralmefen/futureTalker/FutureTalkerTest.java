/*
 * Tests FutureTalker on a single-thread executor, with the test class as the only listener. Each
 * callback records its kind, value and talker in a queue, and heard() takes one entry and checks
 * it. blockPool() occupies the only thread so that a later task stays queued, letting cancellation
 * and shutdownNow reach it before it starts; stop() interrupts the blocker after each test.
 */
package au.com.ralmefen.futureTalker;

import static org.junit.Assert.*;

import au.com.ralmefen.futureTalker.test.TalkerTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class FutureTalkerTest implements IFutureListener<String>
{
    /**
     * Each entry is {kind, value, talker}, added by whichever thread ends the talker.
     */
    final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();
    final ExecutorService pool = Executors.newSingleThreadExecutor();

    public void futureResult(String result, FutureTalker<String> talker)
    {
        heard.add(new Object[] { "result", result, talker });
    }

    public void futureCancelled(CancellationException t, FutureTalker<String> talker)
    {
        heard.add(new Object[] { "cancelled", t, talker });
    }

    public void futureError(Throwable t, FutureTalker<String> talker)
    {
        heard.add(new Object[] { "error", t, talker });
    }

    /** Waits for the talker's one callback and returns what it was told. */
    Object heard(String kind, FutureTalker<String> talker) throws InterruptedException
    {
        // Waits up to five seconds because the callback may arrive later on the pool thread.
        Object[] call = heard.poll(5, TimeUnit.SECONDS);
        assertEquals(kind, call[0]);
        assertSame(talker, call[2]);
        // An empty queue shows the talker reported only once.
        assertTrue(heard.isEmpty());
        return call[1];
    }

    FutureTalker<String> talker(Callable<String> callable)
    {
        FutureTalker<String> talker = new FutureTalker<String>(callable);
        talker.addListener(this);
        return talker;
    }

    /** Holds the pool's one thread, so the next task waits in the queue. */
    void blockPool()
    {
        pool.submit(() -> {
            // The sleep is ended by the interrupt from shutdownNow, either in the test or in
            // stop().
            Thread.sleep(60000);
            return null;
        });
    }

    @After
    public void stop()
    {
        // Interrupts the blocker's sleep so the pool thread does not linger for a minute.
        pool.shutdownNow();
    }

    @Test
    public void resultIsHeard() throws Exception
    {
        FutureTalker<String> talker = talker(() -> "done");
        pool.execute(talker);
        assertEquals("done", heard("result", talker));
    }

    @Test
    public void callablesOwnErrorIsHeard() throws Exception
    {
        Exception failure = new Exception();
        FutureTalker<String> talker = talker(() -> {
            throw failure;
        });
        pool.execute(talker);
        assertSame(failure, heard("error", talker));
    }

    @Test
    public void cancelledWhileQueuedIsHeard() throws Exception
    {
        blockPool();
        FutureTalker<String> queued = talker(() -> "never");
        pool.execute(queued);
        // The task never started, so cancel(true) has no thread to interrupt; done() runs here on
        // the test thread and the entry is already queued when heard() polls.
        queued.cancel(true);
        assertTrue(heard("cancelled", queued) instanceof CancellationException);
    }

    @Test
    public void rejectedIsHeardAsError() throws Exception
    {
        // After shutdown the executor's default policy throws on execute, leaving the talker
        // unstarted and silent until rejected() is called.
        pool.shutdown();
        FutureTalker<String> talker = talker(() -> "never");
        RejectedExecutionException rex = assertThrows(RejectedExecutionException.class, () -> pool.execute(talker));
        talker.rejected(rex);
        assertSame(rex, heard("error", talker));
    }

    @Test
    public void shutdownNowStopsPoolAndCancelsQueued() throws Exception
    {
        blockPool();
        FutureTalker<String> queued = talker(() -> "never");
        pool.execute(queued);
        // The blocker was wrapped by submit() and is running, not queued, so only the queued
        // talker is cancelled; awaitTermination then confirms the interrupt ended the sleep.
        FutureTalker.shutdownNow(pool);
        heard("cancelled", queued);
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void ifInterruptedStopThrowsOnlyWhenInterrupted() throws Exception
    {
        // Not interrupted here, so this returns normally.
        FutureTalker.ifInterruptedStop();
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, FutureTalker::ifInterruptedStop);
        // The throw must also have cleared the flag, or it would carry over to later code on this
        // thread.
        assertFalse(Thread.interrupted());
    }

    @Test
    public void demoRunsAndShutsDown()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // An auto-flushing stream captures the demo's printed lines; the real System.out is put
        // back before the assertions.
        System.setOut(new PrintStream(printed, true));
        TalkerTest.main(new String[0]);
        System.setOut(out);
        assertTrue(printed.toString().contains(" was cancelled. "));
        assertTrue(printed.toString().contains("All tasks created. Shutting Down."));
    }
}
