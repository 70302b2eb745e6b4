/*
 * Timer task that loads a collection's index names over an open connection and stores them on the
 * host's indexes field. Afterwards it queues UI work that brings the host's indexes panel to the
 * top of its stack layout and runs the optional callback.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.utils.AppInfo;
import app.utils.connman.OpenConnection;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

class IndexLoadTask extends TimerTask {
    final OpenConnection connection;
    final String database;
    final String collection;
    final Runnable callback;
    final AggregationHost owner;

    IndexLoadTask(AggregationHost owner, OpenConnection connection, String database, String collection, Runnable callback) {
        this.owner = owner;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.callback = callback;
    }

    @Override
    public void run() {
        OpenConnection tmpConnection = connection;
        String tmpDatabase = database;
        String tmpCollection = collection;
        Runnable tmpCallback = callback;
        {
            // Runs on the timer thread and blocks it for up to 5 seconds while the indexes load.
            ListenableFuture indexes = tmpConnection.listIndexes(tmpDatabase, tmpCollection, OpenConnection.indexKey(tmpDatabase, tmpCollection));
            try {
                // The wait blocks for at most five seconds; the result is cast to a list of
                // strings.
                owner.indexes = (List<String>)indexes.get(5L, TimeUnit.SECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // On interruption, failure or timeout, the host gets a list holding only "_id_"
                // and an error dialog is queued.
                owner.indexes = Collections.singletonList("_id_");
                SwtUtils.runInUiThread(() -> DialogUtils.showError(owner.getShell(), "Failed to load indexes.", AppInfo.getName() + " was unable to load collection's indexes."));
                // The finally block still runs after this return, so the dialog is queued before
                // the panel switch and the callback.
                return;
            } finally {
                // Queued in every case, so the indexes panel is shown (unless the editor was closed
                // meanwhile) and the callback runs even after a failure.
                SwtUtils.runInUiThread(() -> {
                    if (SwtUtils.isUsable(owner.container)) {
                        owner.stackLayout.topControl = owner.indexesPanel;
                        owner.container.layout(true);
                    }
                    if (tmpCallback != null) {
                        tmpCallback.run();
                    }

                });
            }

        }
    }
}
