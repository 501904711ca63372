/**
 * Blocks awaitReady callers until setReady(true); interrupts are swallowed and waiting resumes
 * until the flag holds.
 */
final class ReadyGate
{
    private boolean ready;

    synchronized void setReady (boolean value)
    {
        ready = value;
        notifyAll ();
    }

    synchronized void awaitReady ()
    {
        if (ready)
            return;

        do {
            try {
                wait ();
            } catch (InterruptedException e) {}
        } while (!ready);
    }
}
