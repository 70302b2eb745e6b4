/*
 * Maps each document handle to the future and session of the task working on it, so the task can
 * be cancelled through any of its handles. For each handle, register starts a thread that waits
 * for the future and then removes that exact entry, so finished tasks leave the map on their own.
 * cancel removes the handle and every other handle that shares the same future and session, then
 * cancels both. cancelAll repeats this until the map is empty.
 */
package t3.utils.tasks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.docsview.DocsViewSession;
import app.utils.docsview.DocumentHandle;
import app.utils.NamedThread;

public class TaskRegistry
{
    private static final Map<DocumentHandle, Pair<Future<?>, DocsViewSession>> tasks = new ConcurrentHashMap<>();

    public static void register(DocumentHandle handle, Future<?> future, DocsViewSession session)
    {
        Logger.debug("Registering task for " + handle);
        var entry = new Pair<Future<?>, DocsViewSession>(future, session);
        tasks.put(handle, entry);
        new NamedThread(() -> {
            try
            {
                // Blocks until the task ends. A failure or cancellation throws, is logged, and the
                // removal below still runs.
                future.get();
            }
            catch (Exception e)
            {
                Logger.debug(e);
            }
            Logger.debug("Removing task for " + handle);
            // The two-argument remove deletes the entry only if it is still this one. Without it,
            // a newer registration for the same handle would be dropped when the older task ends.
            tasks.remove(handle, entry);
        }, "Removing task thread")
                .start();
    }

    public static void register(List<DocumentHandle> handles, Future<?> future, DocsViewSession session)
    {
        for (var handle : handles)
        {
            // Starts one watcher thread per handle, all waiting on the same future.
            register(handle, future, session);
        }
    }

    public static boolean cancel(DocumentHandle handle)
    {
        if (handle == null)
        {
            return false;
        }
        // The atomic remove acts as the check, so when two callers cancel the same handle at once,
        // only one of them gets the pair and goes on.
        var pair = tasks.remove(handle);
        if (pair == null)
        {
            return false;
        }

        // drop every other handle registered with the same task
        tasks.entrySet()
                .removeIf(e -> e.getValue().getFirst() == pair.getFirst() && e.getValue().getSecond() == pair.getSecond());
        if (pair.getFirst() != null)
        {
            try
            {
                pair.getFirst()
                        .cancel(true);
            }
            catch (Exception e)
            {}
        }
        if (pair.getSecond() != null)
        {
            pair.getSecond()
                    .cancel();
        }

        Logger.debug("task cancelled: " + handle);
        return true;
    }

    public static void cancelAll()
    {
        while (!tasks.isEmpty())
        {
            // If another thread empties the map between the isEmpty check and findFirst,
            // orElse(null) leads to cancel(null), which returns false. The loop then checks the
            // map again.
            cancel(tasks.keySet()
                            .stream()
                            .findFirst()
                            .orElse(null));
        }
    }

}
