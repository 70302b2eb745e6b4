/*
 * Base for comparison jobs that keeps the listener list and the progress counters and sends events
 * to the listeners. startPolling starts a ProgressPoller thread that reads completed and total,
 * which setProgress writes. finish stops that poller before sending onFinish.
 */
package app.compare;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.comparison.ComparisonResult;
import app.utils.NamedThread;

public abstract class ProgressNotifier implements ComparisonJob
{
    /**
     * A copy-on-write list, so listeners can be added or removed while the job or poller thread
     * iterates over it; package access lets ProgressPoller read it.
     */
    List listeners = new CopyOnWriteArrayList();
    private ProgressPoller poller = null;
    volatile long completed = 0;
    /**
     * -1 means no total is known yet; the poller sends no onProgress until setProgress sets one.
     */
    volatile long total = -1;

    @Override
    public List getListeners()
    {
        return listeners;
    }

    @Override
    public void addListener(final ProgressListener l)
    {
        listeners.add(l);
    }

    @Override
    public void removeListener(final ProgressListener l)
    {
        listeners.remove(l);
    }

    @Override
    public void clearListeners()
    {
        listeners.clear();
    }

    protected void startPolling()
    {
        for (ProgressListener listener: (List<ProgressListener>)listeners)
            listener.onStart();

        // Stops any earlier poller so only the new one keeps reporting.
        if (poller != null)
            poller.stopRequested = true;

        poller = new ProgressPoller(this);
        new NamedThread(poller, "progressUpdater").start();
    }

    protected void setProgress(final long current, final long total)
    {
        this.completed = current;
        this.total = total;
    }

    protected void finish(final ComparisonResult result, final boolean isComplete)
    {
        if (poller != null)
            poller.stopRequested = true;

        for (ProgressListener listener: (List<ProgressListener>)listeners)
            listener.onFinish(result, isComplete);
    }

    protected void reportMessage(final String message)
    {
        for (ProgressListener listener: (List<ProgressListener>)listeners)
            listener.onMessage(message);
    }

    protected void notifyUpdate(final long notified, final long matched)
    {
        for (ProgressListener listener: (List<ProgressListener>)listeners)
            listener.onUpdate(notified, matched);
    }
}
