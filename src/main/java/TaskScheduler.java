/**
 * Runs at most one pending task on a single worker thread. schedule replaces the pending task and
 * starts a worker if none exists; the worker waits the task's delay, then runs it if it is still
 * pending. A task stays pending after it runs, so it repeats every delayMillis until cancel, stop
 * or another schedule removes it. start replaces workerThread, which the old worker notices
 * through isStopped.
 */
final class TaskScheduler implements Runnable
{
    Task pendingTask = null;
    boolean stopped = false;
    Thread workerThread = null;

    public final void run ()
    {
        if (isStopped ())
            return;

        while (true)
        {
            synchronized (this)
            {
                while (pendingTask == null && !isStopped ())
                {
                    try
                    {
                        // Any exception from wait, including an interrupt, ends the worker.
                        this.wait ();
                    }
                    catch (Exception e) {return;}
                }
            }

            if (isStopped ())
                return;

            if (pendingTask != null)
            {
                do
                {
                    Task task = null;

                    synchronized (this)
                    {
                        // A cancel during the wait empties the slot, so nothing runs, and a
                        // replacement waits out its own delay on the next turn.
                        Task waiting = pendingTask;
                        if (waiting != null)
                        {
                            try
                            {
                                // Waiting releases the lock, so schedule and cancel can run
                                // meanwhile; a delayMillis of 0 blocks until the next notify.
                                this.wait (waiting.delayMillis);
                            }
                            catch (Exception e) {return;}

                            if (pendingTask == waiting)
                                task = waiting;
                        }
                    }

                    if (task != null && !isStopped ())
                        task.action.run ();
                }
                while (!isStopped () && pendingTask != null);

                if (isStopped ())
                    return;
            }
        }
    }

    /**
     * start() clears the flag for its new worker, so a worker that start() has replaced counts as
     * stopped as well.
     */
    private boolean isStopped ()
    {
        return stopped || workerThread != Thread.currentThread ();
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
            stopped = true;
            notify ();
            workerThread = null;
        }
    }

    public synchronized Object schedule (long delayMillis, Runnable action)
    {
        // The worker is created lazily on the first schedule after construction or stop.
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
        // A stale handle is ignored, so cancelling an old task leaves a newer one pending.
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
