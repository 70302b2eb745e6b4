/*
 * Drives the AI helper panel through its widgets. find and toolItem walk the control tree depth
 * first, and waitFor pumps the display until a condition holds or 60 seconds pass. The first test
 * records the titles of windows opened while Send runs. The second wires a local chat stub, an API
 * key, a mongo server and a collection tab. It then presses Send, applies the answer with "Change
 * query", refreshes the tab and checks its query and result.
 */
package t3.eldanex.gui.aihelp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.DocumentTab;
import app.eldanex.gui.PromptCloser;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.gui.LabeledTextField;
import de.bwaldvogel.mongo.MongoServer;
import stubs.AiChatStub;
import stubs.MongoLauncher;
import t3.eldanex.gui.aihelper.service.ChatService;
import t3.utils.connman.aihelper.AiHelperAccount;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;

/**
 * The AI helper's Send: the AI helper is not in the free edition, so a question asks for the
 * upgrade and nothing is sent. In a paid edition, with a key set, the helper of a collection tab
 * asks the chat service and puts the find of its answer into the tab's query box.
 */
class AiHelperJobTest {

    private final Display display = Display.getDefault();

    /**
     * Returns the first control of the type in depth-first order, or null; a non-null text may
     * only be given for Button types, since the control is cast to Button to read its text.
     */
    private static <T> T find(Composite parent, Class<T> type, String text) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tool item of the parent's tool bars with the tool tip, or null. */
    private static ToolItem toolItem(Composite parent, String toolTip) {
        for (Control child : parent.getChildren()) {
            if (child instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) child).getItems()) {
                    if (toolTip.equals(item.getToolTipText())) {
                        return item;
                    }
                }
            } else if (child instanceof Composite && toolItem((Composite) child, toolTip) != null) {
                return toolItem((Composite) child, toolTip);
            }
        }
        return null;
    }

    @Test
    void aQuestionAsksForTheUpgradeInTheFreeEdition() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            AiHelpComposite helper = new AiHelpComposite(shell, null, null, null);
            LabeledTextField question = find(helper, LabeledTextField.class, null);
            question.setText("orders of the last week");

            List<String> prompts = new ArrayList<>();
            // The windows open before Send are remembered so only those opened during Send count
            // as prompts.
            List<Shell> before = List.of(display.getShells());
            // notifyListeners handles Send at once; a prompt it opens runs its own event loop, in
            // which this self-rearming timer still fires every 200 ms, records the prompt's title
            // and closes it.
            Runnable closePrompts = new Runnable() {
                public void run() {
                    for (Shell prompt : display.getShells()) {
                        if (!before.contains(prompt) && !prompt.isDisposed()) {
                            prompts.add(prompt.getText());
                            prompt.close();
                        }
                    }
                    display.timerExec(200, this);
                }
            };
            display.timerExec(200, closePrompts);
            find(helper, Button.class, "Send").notifyListeners(SWT.Selection, new Event());
            // A time of -1 cancels the pending run, so the closer stops once Send has returned.
            display.timerExec(-1, closePrompts);

            assertEquals(List.of("Upgrade to unlock"), prompts);
            // The question stays in the field after the refused Send.
            assertEquals("orders of the last week", question.getText().get());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void theAnswerOfTheChatServiceBecomesTheQueryOfTheCollectionTab() throws Exception {
        HttpServer chat = AiChatStub.start(0);
        // The chat client is pointed at the stub's chosen port with "/v1" as its base path;
        // finally clears the property.
        System.setProperty(ChatService.URL_PROPERTY, "http://127.0.0.1:" + chat.getAddress().getPort() + "/v1");
        AppPreferences preferences = AppPreferences.getInstance();
        AiHelperAccount account = new AiHelperAccount();
        // A key is set so the helper has an account to send with; finally replaces it with an
        // empty account.
        account.setApiKey(new EncryptedSecret("stand-in key".toCharArray()));
        preferences.setAiHelperAccount(account);
        // The earlier tour value is read first so finally can put it back.
        int tour = preferences.getStore().getInt("feature_tour_collection_tab");
        // the collection tab's first-time feature tour is taken as seen
        preferences.getStore().putInt("feature_tour_collection_tab", 1);
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("AI helper server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // The configuration goes into the shared ConnectionManager so loadConnection can open it
        // by id; finally removes it again.
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // Only document 1 has qty, so the expected query {"qty": {"$exists": true}} returns _id 1
        // alone.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("qty", 10), new Document("_id", 2)));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<Object> shown = new ArrayList<>();
        try {
            // closeWhile runs the body and then returns the prompts it closed, which addAll
            // appends after what the body put into shown; the two-entry expected list therefore
            // also asserts that no prompt appeared.
            PaidEditions.run(() -> shown.addAll(PromptCloser.closeWhile(display, () -> {
                DocumentTab tab = window.openDocument(connection, "shop", "orders", "test");
                tab.toggleAiHelper();
                AiHelpComposite helper = find(tab, AiHelpComposite.class, null);
                find(helper, LabeledTextField.class, null).setText("orders with a quantity");
                Button send = find(helper, Button.class, "Send");
                // Send can still be disabled when the tab has just opened, so the test waits
                // before pressing it.
                waitFor(send::isEnabled);
                send.notifyListeners(SWT.Selection, new Event());
                // The "Change query" item only appears once an answer has come back, so its
                // presence marks the end of the request.
                waitFor(() -> toolItem(helper, "Change query") != null);
                toolItem(helper, "Change query").notifyListeners(SWT.Selection, new Event());
                // the tab ran its query when it opened: the result of the changed query is waited for
                Object opened = tab.getResultSet();
                tab.refresh();
                // The wait compares by identity and counts on refresh putting a new result set in
                // place of the one kept above.
                waitFor(() -> tab.getResultSet() != opened);
                shown.add(tab.getQueryBase());
                // Each result's _id value follows the query text in shown.
                tab.getResultSet().getDocuments().forEach(doc -> shown.add(doc.findChild("_id").getValue()));
            })));

            assertEquals(List.of("{\"qty\": {\"$exists\": true}}", 1), shown);
        } finally {
            preferences.getStore().putInt("feature_tour_collection_tab", tour);
            preferences.setAiHelperAccount(new AiHelperAccount());
            System.clearProperty(ChatService.URL_PROPERTY);
            // Events still queued by the test are handled before the window and connection are
            // closed.
            while (display.readAndDispatch()) {
            }
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdownNow();
            chat.stop(0);
        }
    }

    /**
     * Returns when the condition holds or after 60 seconds without failing, so a timeout shows up
     * in the caller's next step or assertion; when no event waits, a 20 ms no-op timer wakes sleep
     * to test the condition again.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
