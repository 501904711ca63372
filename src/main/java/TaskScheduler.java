/**
 * One worker thread with a single task slot: a new schedule replaces the pending task.
 */
final class TaskScheduler implements Runnable
{
    Task pendingTask = null;
    boolean stopped = false;
    Thread workerThread = null;

    public final void run ()
    {
        if (stopped)
            return;

        while (true)
        {
            synchronized (this)
            {
                while (pendingTask == null && !stopped)
                {
                    try
                    {
                        this.wait ();
                    }
                    catch (Exception e) {return;}
                }
            }

            if (stopped)
                return;

            if (pendingTask != null)
            {
                // The same task repeats every delayMillis until it is cancelled or replaced.
                do
                {
                    Task task = null;

                    synchronized (this)
                    {
                        // A cancel during the wait empties the slot, so nothing runs.
                        if (pendingTask != null)
                        {
                            try
                            {
                                this.wait (pendingTask.delayMillis);
                            }
                            catch (Exception e) {return;}

                            task = pendingTask;
                        }
                    }

                    if (task != null && !stopped)
                        task.action.run ();
                }
                while (!stopped && pendingTask != null);

                if (stopped)
                    return;
            }
        }
    }

    public synchronized void start ()
    {
        stop ();
        workerThread = new Thread (this);
        stopped = false;
        workerThread.start ();
    }

    public synchronized void stop ()
    {
        pendingTask = null;
        if (workerThread != null)
        {
            // The old thread exits on its next check of the flag.
            stopped = true;
            notify ();
            workerThread = null;
        }
    }

    public synchronized Object schedule (long delayMillis, Runnable action)
    {
        if (workerThread == null)
            start ();

        TaskScheduler.Task task = new TaskScheduler.Task ();
        task.delayMillis = delayMillis;
        task.action = action;
        pendingTask = task;
        notify ();
        return task;
    }

    public final synchronized void cancel (Object handle)
    {
        // A handle that is no longer pending is ignored.
        if (pendingTask == handle)
        {
            pendingTask = null;
            notify ();
        }
    }

    private class Task
    {
        public Runnable action = null;
        public long delayMillis = 0L;

        Task ()
        {
        }
    }
}
