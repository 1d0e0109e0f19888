package au.com.ralmefen.futureTalker.test;

import au.com.ralmefen.futureTalker.FutureTalker;

import java.util.Random;
import java.util.concurrent.Callable;

class Task implements Callable<Integer>
{
    String   name;
    
    /**
     * The fixed seed repeats the same delay sequence each run; pool threads share this one
     * instance.
     */
    static Random random     = new Random(1);

    Task(String name)
    {
        this.name = name;
    }

    String getName()
    {
        return name == null ? "" : name;
    }

    /**
     * Simulates a task which takes between 1 and 3 seconds to complete,
     * or fails at once when the random delay is under 1 second.
     */
    public Integer call() throws Exception
    {
        // Stop early if this thread has been interrupted.
        FutureTalker.ifInterruptedStop();

        // Randomly decide on how long we should take.
        int rnd = random.nextInt(3000);

        // Throw an check exception to show we can return an error.
        if (rnd < 1000)
        {
            // Delays 0 to 999 fail here, about a third; the rest sleep 1000 to 2999 ms.
            throw new Exception("Delay too small, " + rnd);
        }

        FutureTalker.ifInterruptedStop();

        // Fake doing something useful.
        Thread.sleep(rnd);

        return rnd;
    }

}
