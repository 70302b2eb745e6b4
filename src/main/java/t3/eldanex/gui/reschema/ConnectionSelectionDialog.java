/*
 * Work is split between the caller's thread and one background thread: open() loads every needed
 * connection once and asks for confirmation, and only then hands the connection map to a thread
 * named "Reschema". That thread runs the units in job order, counts written and skipped documents
 * across all units, and reports back through asyncExec, either with a success notification listing
 * every log file or with an error dialog over the result shell. runUnit is static and uses no
 * dialog state; it takes the open connections, log file and progress listener as arguments.
 */
package t3.eldanex.gui.reschema;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import t3.eldanex.gui.reschema.transform.ReschemaTransform;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationData;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.transfer.docs.sink.CollectionSink;
import t3.utils.transfer.docs.sink.ProgressListener;
import t3.utils.transfer.docs.source.DocumentImportSession;
import t3.utils.widgets.SwtUtils;

/**
 * Runs a Reschema job: connects to the source and target connections of its units, shows the
 * collections it will write to for confirmation, then runs the units one after another in the
 * background. Each unit reads its whole source and writes the target collections through its
 * transforms; the transforms' messages go to a log file per unit.
 */
public class ConnectionSelectionDialog {

    private final Shell shell;
    private final ConnectionManager connections;
    private final Supplier<Shell> resultShell;

    /**
     * @param resultShell the shell the outcome is shown over once the run has ended
     */
    public ConnectionSelectionDialog(Shell shell, ConnectionManager connections, Supplier<Shell> resultShell) {
        this.shell = shell;
        this.connections = connections;
        this.resultShell = resultShell;
    }

    /**
     * @param skipConfirmation run without first listing the target collections
     */
    public void open(ReschemaJob job, boolean skipConfirmation) {
        // Connections are keyed by id, so a connection shared by several sources or targets is
        // loaded once; the LinkedHashMap keeps the targets in unit order for the message.
        Map<UUID, OpenConnection> open = new HashMap<>();
        Map<CollectionRef, UnitConfig> targets = new LinkedHashMap<>();
        for (UnitConfig unit : job.getUnits()) {
            // A connection that fails to load ends the whole run before any confirmation or write.
            if (!connect(unit.getSource().getConnectionId(), open)) {
                return;
            }
            for (CollectionRef target : unit.getTargetMap().keySet()) {
                if (!connect(target.getConnectionId(), open)) {
                    return;
                }
                // A target named by two units keeps the later unit, so the message lists it once,
                // with that unit's insertion mode.
                targets.put(target, unit);
            }
        }

        if (!skipConfirmation) {
            StringBuilder message = new StringBuilder("The Reschema will write to these collections:\n\n");
            targets.forEach((target, unit) -> message.append(target.getDisplayPath()).append(" (")
                    .append(unit.getInsertionMode().toLongDescription()).append(")\n"));
            message.append("\nDo you want to run it?");
            if (!DialogUtils.confirmOkCancel(shell, "Run Reschema", message.toString())) {
                return;
            }
        }

        // Everything after confirmation runs off the calling thread; the map is handed over and
        // not used again here.
        new NamedThread(() -> run(job, open), "Reschema").start();
    }

    /** Opens the connection, saying so when it cannot be opened. */
    private boolean connect(UUID id, Map<UUID, OpenConnection> open) {
        if (open.containsKey(id)) {
            return true;
        }
        OpenConnection connection = connections.loadConnection(id, true);
        if (connection == null) {
            return false;
        }
        open.put(id, connection);
        return true;
    }

    private void run(ReschemaJob job, Map<UUID, OpenConnection> open) {
        // One listener is shared by all units, so the totals cover the whole job; for example,
        // units writing 40 and 60 documents with 5 failures report "100 documents written, 5
        // skipped".
        AtomicLong written = new AtomicLong();
        AtomicLong skipped = new AtomicLong();
        ProgressListener progress = new ProgressListener() {
            @Override
            public void onInserts(int count) {
                written.addAndGet(count);
            }

            @Override
            public void onFailures(int count) {
                skipped.addAndGet(count);
            }
        };
        StringBuilder logs = new StringBuilder();
        try {
            for (UnitConfig unit : job.getUnits()) {
                // Each unit gets its own temporary log file, and its path is appended only after
                // the unit finishes, so a failing unit's log is not named in any message.
                File log = File.createTempFile("reschema-", ".log");
                runUnit(unit, open, log, progress);
                logs.append('\n').append(log.getAbsolutePath());
            }
            String message = written.get() + " documents written, " + skipped.get() + " skipped. Logs:" + logs;
            SwtUtils.asyncExec(() -> NotificationManager.INSTANCE.show(
                    new NotificationData(NotificationType.SUCCESS, "Reschema finished", message)));
        } catch (Exception e) {
            Logger.error(e, "Reschema failed");
            SwtUtils.asyncExec(() -> DialogUtils.showError(resultShell.get(), "Reschema failed", e));
        }
    }

    /** Reads the unit's whole source through its transforms into its target collections. */
    static void runUnit(UnitConfig unit, Map<UUID, OpenConnection> open, File log, ProgressListener progress) {
        // One sink per target, each on that target's own connection and with the unit's insertion
        // mode, kept in target order.
        Map<CollectionRef, CollectionSink> sinks = new LinkedHashMap<>();
        for (CollectionRef target : unit.getTargetMap().keySet()) {
            sinks.put(target, new CollectionSink(open.get(target.getConnectionId()), target.getDatabase(),
                    target.getCollection(), unit.getInsertionMode()));
        }
        // The combined sink takes the unit's transforms and the per-unit log file, and each source
        // document is written through it rather than to a single collection.
        ReschemaSink sink = new ReschemaSink(sinks, ReschemaTransform.forUnit(unit), log);
        DocumentImportSession session = unit.getSource().openFull(open.get(unit.getSource().getConnectionId()), false);
        try {
            // The sink is opened before the session starts, and finish runs only once the cursor
            // has no more documents, with the same progress listener.
            sink.open();
            session.start();
            DocumentCursor cursor = session.getCursor();
            while (cursor.hasNext()) {
                sink.write(cursor.next(), progress);
            }
            sink.finish(progress);
        } finally {
            session.close();
            sink.close();
        }
    }
}
