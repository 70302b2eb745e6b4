/*
 * Sends the notifier's completed and total counts to every listener about every 500 milliseconds
 * until stopRequested is set, skipping ticks while total is still -1.
 */
package app.compare;

import java.util.List;

class ProgressPoller implements Runnable
{
    public volatile boolean stopRequested;
    final ProgressNotifier notifier;

    ProgressPoller(final ProgressNotifier n)
    {
        this.notifier = n;
        this.stopRequested = false;
    }

    @Override
    public void run()
    {
        while (!stopRequested)
        {
            if (notifier.total != -1)
                for (ProgressListener listener: (List<ProgressListener>)notifier.listeners)
                    listener.onProgress(notifier.completed, notifier.total);

            // Interrupts are ignored; only the flag ends the loop.
            try
            {
                Thread.currentThread().sleep(500);
            }
            catch (InterruptedException ignored)
            {}
        }
    }
}
