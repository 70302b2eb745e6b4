/*
 * Starts a new in-memory MongoDB-compatible server for each test, seeds `shop.orders`, and follows
 * a type change from the dialog to the written documents. One test drives `ChangeTypeDialog`
 * through SWT timers to choose a type and a fallback, copies them onto an `ExpressionNode` and
 * runs a unit from `orders` into `orders2`. The other tests check that a date fallback survives OK
 * and that an array or a date turned into a string is written in text form. Each run goes through
 * `ConnectionSelectionDialog.runUnit`, with the connection keyed by its id and a temporary log
 * file.
 */
package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.document.FieldType;
import t3.eldanex.gui.changetype.ChangeTypeDialog;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldGroup;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * Changing a field's type: the type and the fallback value chosen in the dialog turn the field's
 * values when the unit runs, the fallback standing in for values that can't be turned.
 */
class ChangeTypeJobTest {

    /**
     * Both are set in `start` and the server is shut down in `stop`, so each test sees only its
     * own seed data.
     */
    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port, which is then read back to configure the
        // connection.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // One `qty` value reads as a number and the other does not, so the run produces both a
        // converted value and the fallback.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("qty", "5"), new Document("_id", 2).append("qty", "many")));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * Depth-first walk of the widget tree, in child order, that returns the first control of the
     * given type, or null if there is none. The tests rely on the type combo and the fallback
     * field being the first `Combo` and the first `Text` in the dialog.
     */
    private static <T extends Control> T find(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void theChosenTypeAndFallbackApplyWhenTheUnitRuns() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        ExpressionNode qty = new ExpressionNode("qty", FieldType.UNKNOWN, "qty");
        ChangeTypeDialog dialog = new ChangeTypeDialog(shell, qty, "qty", Map.of(FieldType.STRING, 100.0));
        // `open()` blocks in its own event loop, so the dialog is filled and confirmed from a
        // timer that fires inside that loop 200 ms later.
        display.timerExec(200, () -> {
            try {
                Combo types = find(dialog.getShell(), Combo.class);
                // Picks the combo entry by its visible description, the way a user would.
                types.select(List.of(types.getItems()).indexOf(FieldType.NUMBER_INT.getDescription()));
                // The fallback is typed as the text "0", which the run later writes in place of
                // "many".
                find(dialog.getShell(), Text.class).setText("0");
                dialog.getButton(IDialogConstants.OK_ID).notifyListeners(SWT.Selection, null);
            } finally {
                // Never leaves the dialog open, whatever went wrong above.
                if (dialog.getShell() != null) {
                    dialog.close();
                }
            }
        });
        // Pressing OK must have closed the dialog with the OK code; the choices are read from the
        // dialog afterwards.
        assertEquals(Window.OK, dialog.open());
        shell.dispose();
        // The dialog's choices are copied onto the node by hand, because the unit works only from
        // what the node holds.
        qty.setType(dialog.getNewType());
        qty.setDefaultValue(dialog.getFallbackValue());

        UUID id = connection.getId();
        // Writing to a second collection leaves the source untouched, so the result can be read on
        // its own.
        CollectionRef target = new CollectionRef(id, "shop", "orders2");
        FieldGroup group = new FieldGroup(target);
        group.add(qty);
        UnitConfig unit = new UnitConfig(new CollectionSource(id, "shop", "orders"), new ScanSettings());
        unit.setTargetMap(Map.of(target, group));
        File log = File.createTempFile("changetype-test", ".log");
        log.deleteOnExit();
        // Progress counts are not checked in this test, so the listener does nothing.
        ConnectionSelectionDialog.runUnit(unit, Map.of(id, connection), log, new ProgressListener() {
            @Override
            public void onInserts(int count) {
            }

            @Override
            public void onFailures(int count) {
            }
        });

        List<Document> written = connection.getDatabase("shop").getCollection("orders2").find()
                .sort(new Document("_id", 1)).into(new ArrayList<>());
        // Sorted by `_id`: order 1 had "5", which is turned into the int 5; order 2 had "many",
        // which can't be turned and gets the fallback 0.
        assertEquals(5, written.get(0).get("qty"));
        assertEquals(0, written.get(1).get("qty"));
    }

    /** A date fallback shows as the dialog reads it back, so OK with it left as it is keeps it. */
    @Test
    void aDateFallbackIsKeptOnOk() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        ExpressionNode born = new ExpressionNode("born", FieldType.DATE, "born");
        born.setDefaultValue(new Date(0));
        ChangeTypeDialog dialog = new ChangeTypeDialog(shell, born, "born", Map.of());
        // A one-slot array lets the lambda hand the closer out, so the `finally` below can cancel
        // its timer.
        Runnable[] closeError = new Runnable[1];
        display.timerExec(200, () -> {
            Shell own = dialog.getShell();
            // an error box that OK brings up is closed
            closeError[0] = () -> List.of(display.getShells()).stream().filter(s -> s.getParent() == own).forEach(Shell::close);
            // Scheduled before OK is pressed, because an error box would block inside the listener
            // call; this timer then fires inside that box's own loop.
            display.timerExec(500, closeError[0]);
            try {
                dialog.getButton(IDialogConstants.OK_ID).notifyListeners(SWT.Selection, null);
            } finally {
                if (dialog.getShell() != null) {
                    dialog.close();
                }
            }
        });
        try {
            assertEquals(Window.OK, dialog.open());
            // `new Date(0)` is the epoch, so equality shows the fallback came back from the
            // dialog's text unchanged.
            assertEquals(new Date(0), dialog.getFallbackValue());
        } finally {
            if (closeError[0] != null) {
                // A negative delay cancels the pending timer, so the closer can't run after the
                // shell is disposed.
                display.timerExec(-1, closeError[0]);
            }
            shell.dispose();
        }
    }

    /** An array changed to a string is written as JSON, as a document is. */
    @Test
    void anArrayChangedToAStringIsWrittenAsJson() throws Exception {
        connection.getDatabase("shop").getCollection("carts").insertOne(
                new Document("_id", 1).append("items", List.of(new Document("sku", "p"), new Document("sku", "q"))));
        UUID id = connection.getId();
        CollectionRef target = new CollectionRef(id, "shop", "carts2");
        FieldGroup group = new FieldGroup(target);
        // The target asks for STRING while the source holds an array of two documents.
        group.add(new ExpressionNode("items", FieldType.STRING, "items"));
        UnitConfig unit = new UnitConfig(new CollectionSource(id, "shop", "carts"), new ScanSettings());
        unit.setTargetMap(Map.of(target, group));
        File log = File.createTempFile("changetype-test", ".log");
        log.deleteOnExit();
        ConnectionSelectionDialog.runUnit(unit, Map.of(id, connection), log, new ProgressListener() {
            @Override
            public void onInserts(int count) {
            }

            @Override
            public void onFailures(int count) {
            }
        });

        // The expected string is the JSON text of the whole array, each element written as its
        // document JSON.
        assertEquals("[{\"sku\": \"p\"}, {\"sku\": \"q\"}]",
                connection.getDatabase("shop").getCollection("carts2").find().first().get("items"));
    }

    /** A date changed to a string is written as the dialog shows a date, which reads back as that date. */
    @Test
    void aDateChangedToAStringIsWrittenAsTheDialogShowsADate() throws Exception {
        // `new Date(0)` is midnight UTC on 1970-01-01.
        connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("born", new Date(0)));
        UUID id = connection.getId();
        CollectionRef target = new CollectionRef(id, "shop", "people2");
        FieldGroup group = new FieldGroup(target);
        group.add(new ExpressionNode("born", FieldType.STRING, "born"));
        UnitConfig unit = new UnitConfig(new CollectionSource(id, "shop", "people"), new ScanSettings());
        unit.setTargetMap(Map.of(target, group));
        File log = File.createTempFile("changetype-test", ".log");
        log.deleteOnExit();
        ConnectionSelectionDialog.runUnit(unit, Map.of(id, connection), log, new ProgressListener() {
            @Override
            public void onInserts(int count) {
            }

            @Override
            public void onFailures(int count) {
            }
        });

        // The expected string is ISO-8601 in UTC with a Z suffix.
        assertEquals("1970-01-01T00:00:00Z", connection.getDatabase("shop").getCollection("people2").find().first().get("born"));
    }
}
