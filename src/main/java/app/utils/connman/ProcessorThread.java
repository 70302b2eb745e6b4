package app.utils.connman;

/**
 * Daemon thread of the progress tracker that runs its update loop.
 */
class ProcessorThread extends Thread {

    final ProgressTrackerDialog owner;

    ProcessorThread(ProgressTrackerDialog owner, Runnable loop, String name) {
        super(loop, name);
        this.owner = owner;
        setDaemon(true);
    }
}
