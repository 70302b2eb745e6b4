/*
 * Drives the data masking tab through SWT on the default Display: a main window gets a tab with
 * one unit, and tests press menu items, toolbar items and dialog buttons by sending events.
 * Actions that open a dialog do not return until it closes. So each test schedules a timer
 * Runnable before the action, which polls the open shells every 200 ms and handles the first new
 * visible one. It is cancelled with timerExec(-1) afterwards. The checks read the units table, the
 * editor's mapping tree, the unit's model and the JSON preview. Two tests register a connection to
 * an in-memory Mongo server with the shared ConnectionManager and remove it again in a finally
 * block.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.task.DataMaskingTask;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeSourceCommand;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.editor.code.CodeEditor;
import t3.utils.state.TabContext;

/**
 * The data masking tab: editing a scanned unit shows its editor, whose source and target panels
 * describe the unit's collections; "Edit mask" in the editor masks a field.
 */
class MaskingTabTest {

    /**
     * Walks the control tree depth first, each parent before its children in getChildren order,
     * adding every control of the given type to found; callers take get(0) as the first match in
     * that order.
     */
    private static <T extends Control> List<T> find(Control control, Class<T> type, List<T> found) {
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                find(child, type, found);
            }
        }
        return found;
    }

    /** Closes any dialog the action opens, so that none is ever left open. */
    private static Runnable closeDialogs(Display display) {
        // The shells open now are recorded when the Runnable is made, so only shells opened later
        // count as dialogs.
        List<Shell> before = List.of(display.getShells());
        return new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell) && !shell.isDisposed()) {
                        shell.close();
                    }
                }
                // Reschedules itself every 200 ms until the caller cancels it with timerExec(-1)
                // on this Runnable.
                display.timerExec(200, this);
            }
        };
    }

    /** A tab of a main window with one unit of shop.customers, scanned with a string field "name". */
    private static ConnectionHost tabWithUnit() {
        Display display = Display.getDefault();
        // The window and its tab are created on the default Display, the same one the tests
        // schedule their timers on.
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        ContainerTabItem item = window.getTabManager().addTab(folder, true);
        DataMaskingTask task = new DataMaskingTask("Data Masking", new MaskingJob());
        ObjectSchema fields = ObjectSchema.create();
        SchemaField root = new SchemaField(null, "customers", fields);
        fields.getFields().add(new SchemaField(root, "name", ScalarSchemaType.stringType));
        // The unit reads shop.customers and writes shop.customers_masked; its config holds one
        // string field, name, with no method set by the test.
        MaskingUnit unit = MaskingUnit.create(task.getMaskingJob(), "shop", "customers");
        unit.setTarget(new MaskingCollection("shop", "customers_masked", null));
        unit.setConfig(new MaskingConfig(root));
        task.getMaskingJob().getUnits().add(unit);
        // ConnectionHost.create builds the tab's controls in the folder and item for the task; the
        // third argument is null.
        ConnectionHost tab = ConnectionHost.create(folder, item, null, task);
        // The first table found is the units table; selecting its first row makes
        // editSelectedUnits act on this unit.
        find(tab, Table.class, new ArrayList<>()).get(0).setSelection(0);
        return tab;
    }

    /**
     * Edits the unit, selects its field "name" and presses "Edit mask"; the handler is given the
     * masking dialog once it shows.
     */
    private static void editMask(ConnectionHost tab, Consumer<Shell> handler) {
        Display display = Display.getDefault();
        // editSelectedUnits opens the editor panel, found next as the first MaskingTabPanel, whose
        // tree then gets the unit's first field selected so the mask actions apply to name.
        tab.editSelectedUnits();
        MaskingTabPanel editor = find(tab, MaskingTabPanel.class, new ArrayList<>()).get(0);
        editor.mappingTree.getViewer().setSelection(
                new StructuredSelection(tab.getUnits().get(0).getConfig().getRoot().getChildren().get(0)), true);
        List<Shell> before = List.of(display.getShells());
        // Hands the first new visible shell to the handler and stops; if none is open yet it tries
        // again 200 ms later.
        Runnable driver = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell) && shell.isVisible()) {
                        handler.accept(shell);
                        return;
                    }
                }
                display.timerExec(200, this);
            }
        };
        // Scheduled before the press because the press does not return while the dialog is open,
        // so the driver has to fire from the dialog's own event loop.
        display.timerExec(200, driver);
        // The Selection event is sent inside PaidEditions.run, as every action in these tests is.
        PaidEditions.run(() -> editor.editMaskItem.notifyListeners(SWT.Selection, new Event()));
        // Cancels the driver if it is still scheduled, so it cannot fire during a later test.
        display.timerExec(-1, driver);
    }

    /**
     * The masking dialog opens on a masked field with its rule selected and shows its technique
     * (no click on the row needed); it is at least 600 px high, so that the largest options leave
     * its preview in view, and shows its description whole.
     */
    @Test
    void editMaskShowsTheTechniqueOfTheSelectedRule() {
        List<Object> shown = new ArrayList<>();
        ConnectionHost tab = tabWithUnit();
        // The rule is set to SHUFFLING before the dialog opens, so the combo must show it without
        // a row being clicked.
        tab.getUnits().get(0).getConfig().getRoot().getChildren().get(0).getTypes().get(0).setMethod(MaskingMethod.SHUFFLING);
        editMask(tab, dialog -> {
            shown.add(find(dialog, Combo.class, new ArrayList<>()).get(0).getText());
            shown.add(dialog.getSize().y >= 600);
            Label description = find(dialog, Label.class, new ArrayList<>()).stream()
                    .filter(label -> label.getText().startsWith("Multiple data types")).findFirst().orElseThrow();
            // The label is not clipped when its height is at least the height it computes for its
            // current width.
            shown.add(description.getSize().y >= description.computeSize(description.getSize().x, SWT.DEFAULT).y);
            dialog.close();
        });
        // One entry per check, in order: the technique's text, the minimum height and the whole
        // description.
        assertEquals(List.of("Shuffle values", true, true), shown);
    }

    /** A field masked by "Edit mask" is counted in the unit's row at once. */
    @Test
    void aFieldMaskedByEditMaskIsCountedInTheUnitsTable() {
        ConnectionHost tab = tabWithUnit();
        editMask(tab, dialog -> {
            Combo technique = find(dialog, Combo.class, new ArrayList<>()).get(0);
            // select sends no Selection event, so the test sends one itself for the dialog to
            // react to the new technique.
            technique.select(List.of(technique.getItems()).indexOf("Mask with random string"));
            technique.notifyListeners(SWT.Selection, new Event());
            // The default button commits the chosen technique to the field's rule.
            dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
        });
        // Column 3 of the unit's row holds the count of masked fields, here the one field just
        // masked.
        assertEquals("1", find(tab, Table.class, new ArrayList<>()).get(0).getItem(0).getText(3));
    }

    /** A field added by "Add sibling" with a mask is counted in the unit's row at once. */
    @Test
    void aFieldAddedMaskedByAddSiblingIsCountedInTheUnitsTable() {
        Display display = Display.getDefault();
        ConnectionHost tab = tabWithUnit();
        tab.editSelectedUnits();
        MaskingTabPanel editor = find(tab, MaskingTabPanel.class, new ArrayList<>()).get(0);
        editor.mappingTree.getViewer().setSelection(
                new StructuredSelection(tab.getUnits().get(0).getConfig().getRoot().getChildren().get(0)), true);
        List<Shell> before = List.of(display.getShells());
        Runnable driver = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && dialog.isVisible()) {
                        // The first Text of the dialog takes the new field's name.
                        find(dialog, Text.class, new ArrayList<>()).get(0).setText("email");
                        // The rules' toolbar: its last item offers the data types in its menu.
                        ToolBar rules = find(dialog, ToolBar.class, new ArrayList<>()).get(0);
                        rules.getItem(rules.getItemCount() - 1).notifyListeners(SWT.Selection, new Event());
                        // The menu the tool item opened is hidden again; its items are still read
                        // and fired directly below.
                        rules.getMenu().setVisible(false);
                        for (MenuItem type : rules.getMenu().getItems()) {
                            // Picks the String data type for the new field, whose technique is
                            // then set in the combo.
                            if ("String".equals(type.getText())) {
                                type.notifyListeners(SWT.Selection, new Event());
                            }
                        }
                        Combo technique = find(dialog, Combo.class, new ArrayList<>()).get(0);
                        technique.select(List.of(technique.getItems()).indexOf("Mask entire string"));
                        technique.notifyListeners(SWT.Selection, new Event());
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, driver);
        PaidEditions.run(() -> editor.addSiblingItem.notifyListeners(SWT.Selection, new Event()));
        display.timerExec(-1, driver);
        // name itself is not masked, so the count of 1 is the new email field.
        assertEquals("1", find(tab, Table.class, new ArrayList<>()).get(0).getItem(0).getText(3));
    }

    /** "Disable unit" in the units' menu greys the unit's row at once. */
    @Test
    void disableUnitGreysItsRow() {
        ConnectionHost tab = tabWithUnit();
        Table table = find(tab, Table.class, new ArrayList<>()).get(0);
        // A Show event is sent first, as when the menu opens, and its items are read afterwards.
        table.getMenu().notifyListeners(SWT.Show, new Event());
        for (MenuItem entry : table.getMenu().getItems()) {
            // Item texts carry the SWT mnemonic ampersand, so the match includes it.
            if (entry.getText().startsWith("&Disable")) {
                entry.notifyListeners(SWT.Selection, new Event());
            }
        }
        // A greyed row has a foreground colour different from the table's own.
        assertNotEquals(table.getForeground(), table.getItem(0).getForeground(0));
    }

    /** "Remove mask" takes a masked field out of the editor's tree and out of the unit's count at once. */
    @Test
    void removeMaskTakesTheFieldOutOfTheTreeAndTheCount() {
        Display display = Display.getDefault();
        ConnectionHost tab = tabWithUnit();
        // The field is first masked through the dialog so that there is a mask to remove.
        editMask(tab, dialog -> {
            Combo technique = find(dialog, Combo.class, new ArrayList<>()).get(0);
            technique.select(List.of(technique.getItems()).indexOf("Mask with random string"));
            technique.notifyListeners(SWT.Selection, new Event());
            dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
        });
        MaskingTabPanel editor = find(tab, MaskingTabPanel.class, new ArrayList<>()).get(0);
        editor.mappingTree.getViewer().setSelection(
                new StructuredSelection(tab.getUnits().get(0).getConfig().getRoot().getChildren().get(0)), true);
        List<Shell> before = List.of(display.getShells());
        Runnable proceed = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell) && shell.isVisible()) {
                        // The confirmation dialog is answered with its Proceed button.
                        find(shell, Button.class, new ArrayList<>()).stream().filter(b -> "Proceed".equals(b.getText()))
                                .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, proceed);
        PaidEditions.run(() -> editor.removeMaskItem.notifyListeners(SWT.Selection, new Event()));
        display.timerExec(-1, proceed);
        // Dispatches every pending event until none is left, so updates posted by the removal
        // reach the table and the tree before they are read.
        while (display.readAndDispatch()) {
        }
        // Column 3 reading "0" means no masked field is counted; the first tree item having no
        // children means name left the tree.
        assertEquals(List.of("0", 0), List.of(find(tab, Table.class, new ArrayList<>()).get(0).getItem(0).getText(3),
                editor.mappingTree.getViewer().getTree().getItem(0).getItemCount()));
    }

    /**
     * Changing the unit's source (keeping its configuration) to another collection of the
     * connection makes that collection the source; the target stays as it was.
     */
    @Test
    void changeSourceMakesThePickedCollectionTheSource() {
        Display display = Display.getDefault();
        MongoServer server = new MongoServer(new MemoryBackend());
        // Port 0 asks for any free port; getLocalAddress reports the one bound.
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // The connection goes into the shared ConnectionManager so the source dialog can offer it;
        // the finally block removes it and stops the server so that no later test sees it.
        ConnectionManager.getInstance().getConnections().put(config);
        try {
            // The people collection gets one document so that it exists on the server.
            ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop").getCollection("people")
                    .insertOne(new Document("name", "Alice"));
            ConnectionHost tab = tabWithUnit();
            tab.editSelectedUnits();
            MaskingTabPanel editor = find(tab, MaskingTabPanel.class, new ArrayList<>()).get(0);
            // A mutable list, because the driver adds each shell it handles so the same dialog is
            // never handled twice.
            List<Shell> before = new ArrayList<>(List.of(display.getShells()));
            // The first dialog asks whether to keep the configuration (OK keeps it), the second
            // picks the new source.
            Runnable driver = new Runnable() {
                public void run() {
                    for (Shell shell : display.getShells()) {
                        if (!before.contains(shell) && shell.isVisible()) {
                            before.add(shell);
                            List<Text> texts = find(shell, Text.class, new ArrayList<>());
                            // The dialog with two Text fields is the source picker, where
                            // connection, database and collection are filled in; the other dialog
                            // is only confirmed with its default button.
                            if (texts.size() == 2) {
                                Combo connection = find(shell, Combo.class, new ArrayList<>()).get(0);
                                connection.select(List.of(connection.getItems()).indexOf(config.getDisplayName()));
                                texts.get(0).setText("shop");
                                texts.get(1).setText("people");
                            }
                            shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                            break;
                        }
                    }
                    // Unlike the other drivers it keeps running after handling a dialog, since two
                    // dialogs open one after the other; it is cancelled once the command returns.
                    display.timerExec(200, this);
                }
            };
            display.timerExec(200, driver);
            // The change runs as a command through the editor's edit history under its registered
            // id.
            PaidEditions.run(() -> editor.history.execute(ChangeSourceCommand.instanceId));
            display.timerExec(-1, driver);

            MaskingUnit unit = tab.getUnits().get(0);
            // The source becomes shop.people while the target is still shop.customers_masked.
            assertEquals(List.of("shop.people", "shop.customers_masked"),
                    List.of(unit.getSourceCollection().getDisplayName(), unit.getTargetCollection().getDisplayName()));
        } finally {
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    @Test
    void editingAUnitOpensItsEditor() {
        Display display = Display.getDefault();
        ConnectionHost tab = tabWithUnit();
        MaskingUnit unit = tab.getUnits().get(0);

        // Any dialog that editSelectedUnits opens is closed by the timer, so the call can return.
        Runnable closeDialogs = closeDialogs(display);
        display.timerExec(200, closeDialogs);
        tab.editSelectedUnits();
        display.timerExec(-1, closeDialogs);

        assertEquals(1, find(tab, MaskingTabPanel.class, new ArrayList<>()).size());
        // isValid returns a result whose getString is the target's display name, here
        // shop.customers_masked.
        assertEquals("shop.customers_masked", unit.getTargetCollection().isValid().getString());
    }

    /**
     * Choosing "Random percentage" for "Subtract percentage from number" writes it into the rule
     * that the preview masks its example with.
     */
    @Test
    void randomPercentageIsPreviewed() {
        List<Object> shown = new ArrayList<>();
        ConnectionHost tab = tabWithUnit();
        // The int rule is inserted at index 0, ahead of the string rule, so it is the rule the
        // dialog shows first.
        MaskingRule rule = MaskingRule.create(ScalarSchemaType.intType, MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER, false);
        tab.getUnits().get(0).getConfig().getRoot().getChildren().get(0).getTypes().add(0, rule);
        editMask(tab, dialog -> {
            List<Button> radios = find(dialog, Button.class, new ArrayList<>());
            // Invisible buttons are dropped so the searches below find only buttons on show.
            radios.removeIf(b -> !b.isVisible());
            Button fixed = radios.stream().filter(b -> "Fixed percentage".equals(b.getText())).findFirst().orElseThrow();
            Button random = radios.stream().filter(b -> "Random percentage".equals(b.getText())).findFirst().orElseThrow();
            // As a click does: the fixed button reports its deselection, the random one its selection.
            fixed.setSelection(false);
            random.setSelection(true);
            // Both events are sent, the deselection first, as a click on a radio button in a group
            // produces them.
            fixed.notifyListeners(SWT.Selection, new Event());
            random.notifyListeners(SWT.Selection, new Event());
            Object info = rule.getMethodInfos().get(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER);
            // The method info stored in the rule must now be a PercentInfo marked random.
            shown.add(info instanceof PercentInfo && ((PercentInfo) info).isRandom());
            dialog.close();
        });
        assertEquals(List.of(true), shown);
    }

    /**
     * Two data types of a field that are masked by the same method with different values keep
     * their own values when the masking dialog is closed with OK, including the warning that was
     * ticked for the first before the second was selected.
     */
    @Test
    void rulesOfOneMethodKeepTheirOwnValues() {
        ConnectionHost tab = tabWithUnit();
        List<MaskingRule> types = tab.getUnits().get(0).getConfig().getRoot().getChildren().get(0).getTypes();
        MaskingRule ints = MaskingRule.create(ScalarSchemaType.intType, MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE, false);
        // The substitute value is stored as a Double under the method's key: 5.0 for the int rule,
        // 7.0 for the long rule.
        ints.getMethodInfos().put(MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE, 5.0);
        MaskingRule longs = MaskingRule.create(ScalarSchemaType.longType, MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE, false);
        longs.getMethodInfos().put(MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE, 7.0);
        // The two rules go to the front, so the dialog opens on the int rule and its second row is
        // the long rule.
        types.add(0, ints);
        types.add(1, longs);
        editMask(tab, dialog -> {
            // The first visible check box is the warning option of the rule on show.
            Button warn = find(dialog, Button.class, new ArrayList<>()).stream()
                    .filter(b -> (b.getStyle() & SWT.CHECK) != 0 && b.isVisible()).findFirst().orElseThrow();
            warn.setSelection(true);
            warn.notifyListeners(SWT.Selection, new Event());
            Table rules = find(dialog, Table.class, new ArrayList<>()).get(0);
            // Selecting row 1 and sending Selection switches the dialog to the long rule after the
            // warning was ticked for the int rule.
            rules.setSelection(1);
            rules.notifyListeners(SWT.Selection, new Event());
            dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
        });
        List<MaskingRule> saved = tab.getUnits().get(0).getConfig().getRoot().getChildren().get(0).getTypes();
        // Each rule keeps its own value, and only the int rule has the warning set.
        assertEquals(List.of(5.0, true, 7.0, false), List.of(saved.get(0).getOptions(), saved.get(0).isWarnOnChange(),
                saved.get(1).getOptions(), saved.get(1).isWarnOnChange()));
    }

    /** Removing the unit being edited takes its editor away. */
    @Test
    void removingTheEditedUnitClosesItsEditor() {
        ConnectionHost tab = tabWithUnit();
        tab.editSelectedUnits();
        Table table = find(tab, Table.class, new ArrayList<>()).get(0);
        table.getMenu().notifyListeners(SWT.Show, new Event());
        for (MenuItem entry : table.getMenu().getItems()) {
            // Fires the entry whose text starts with the mnemonic "&Remove", acting on the unit
            // being edited.
            if (entry.getText().startsWith("&Remove")) {
                entry.notifyListeners(SWT.Selection, new Event());
            }
        }
        assertEquals(0, find(tab, MaskingTabPanel.class, new ArrayList<>()).size());
    }

    /**
     * The masking editor of an import or export (its mapping tree in a dialog): Redo after Undo of
     * an edited mask puts the mask back (it reset every mask of the configuration).
     */
    @Test
    void redoInTheMaskingEditorPutsTheUndoneMaskBack() {
        Display display = Display.getDefault();
        MaskingUnit unit = tabWithUnit().getUnits().get(0);
        Shell shell = new Shell(display);
        try {
            // The editor is built straight into a plain Shell for the unit rather than inside a
            // tab.
            MaskingTabComposite editor = new MaskingTabComposite(shell, unit);
            FieldMapping name = unit.getConfig().getRoot().getChildren().get(0);
            editor.mappingTree.getViewer().setSelection(new StructuredSelection(name), true);
            List<Shell> before = List.of(display.getShells());
            Runnable driver = new Runnable() {
                public void run() {
                    for (Shell dialog : display.getShells()) {
                        if (!before.contains(dialog) && dialog.isVisible()) {
                            Combo technique = find(dialog, Combo.class, new ArrayList<>()).get(0);
                            technique.select(List.of(technique.getItems()).indexOf("Mask with random string"));
                            technique.notifyListeners(SWT.Selection, new Event());
                            dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                            return;
                        }
                    }
                    display.timerExec(200, this);
                }
            };
            display.timerExec(200, driver);
            PaidEditions.run(() -> editor.editButton.notifyListeners(SWT.Selection, new Event()));
            display.timerExec(-1, driver);
            // Undo and Redo are looked up on the edit button's own toolbar.
            ToolBar toolbar = editor.editButton.getParent();
            PaidEditions.run(() -> {
                // Undo fires before Redo within one PaidEditions.run, so the mask is taken back
                // and then put back.
                for (String action : new String[] { "Undo", "Redo" }) {
                    for (ToolItem item : toolbar.getItems()) {
                        if (action.equals(item.getText())) {
                            item.notifyListeners(SWT.Selection, new Event());
                        }
                    }
                }
            });

            // After Undo then Redo, the field's first rule must be back at
            // MASK_WITH_RANDOM_STRING.
            assertEquals(MaskingMethod.MASK_WITH_RANDOM_STRING, name.getTypes().get(0).getMethod());
        } finally {
            shell.dispose();
        }
    }

    /**
     * Changing the unit's source with a scan of the new source: the editor's JSON preview shows the
     * new source's documents (it kept showing the old source's, masked by the old configuration).
     */
    @Test
    void changeSourceWithANewScanPreviewsTheNewSource() {
        Display display = Display.getDefault();
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        try {
            // Both collections get one document: customers is the old source, and people, with _id
            // 99, is the new one.
            ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop").getCollection("customers")
                    .insertOne(new Document("name", "Alice"));
            ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop").getCollection("people")
                    .insertOne(new Document("_id", 99).append("email", "bob@example.com"));
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
            ContainerTabFolder folder = window.getTabManager().getActiveFolder();
            // The job uses the registered connection's id for both of its connections, and the
            // target names it too, unlike the job tabWithUnit builds with no arguments.
            MaskingJob job = new MaskingJob(config.getId(), config.getId());
            MaskingUnit unit = MaskingUnit.create(job, "shop", "customers");
            unit.setTarget(new MaskingCollection("shop", "customers_masked", config.getId()));
            ObjectSchema fields = ObjectSchema.create();
            SchemaField root = new SchemaField(null, "customers", fields);
            fields.getFields().add(new SchemaField(root, "name", ScalarSchemaType.stringType));
            unit.setConfig(new MaskingConfig(root));
            job.getUnits().add(unit);
            ConnectionHost tab = ConnectionHost.create(folder, window.getTabManager().addTab(folder, true), null,
                    new DataMaskingTask("Data Masking", job));
            find(tab, Table.class, new ArrayList<>()).get(0).setSelection(0);
            tab.editSelectedUnits();
            MaskingTabPanel editor = find(tab, MaskingTabPanel.class, new ArrayList<>()).get(0);
            List<Shell> before = new ArrayList<>(List.of(display.getShells()));
            // The first dialog asks whether to scan the new source (picked), the second picks it.
            Runnable driver = new Runnable() {
                public void run() {
                    for (Shell shell : display.getShells()) {
                        if (!before.contains(shell) && shell.isVisible()) {
                            before.add(shell);
                            List<Text> texts = find(shell, Text.class, new ArrayList<>());
                            if (texts.size() == 2) {
                                Combo connection = find(shell, Combo.class, new ArrayList<>()).get(0);
                                connection.select(List.of(connection.getItems()).indexOf(config.getDisplayName()));
                                // Only the collection name is typed; the database field is left as
                                // the dialog fills it.
                                texts.get(1).setText("people");
                            }
                            for (Button choice : find(shell, Button.class, new ArrayList<>())) {
                                if ((choice.getStyle() & SWT.RADIO) != 0) {
                                    // Every radio button gets a Selection event, and only the one
                                    // whose text starts with "Scan" ends up selected, so the new
                                    // source is scanned.
                                    choice.setSelection(choice.getText().startsWith("Scan"));
                                    choice.notifyListeners(SWT.Selection, new Event());
                                }
                            }
                            shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                            break;
                        }
                    }
                    display.timerExec(200, this);
                }
            };
            display.timerExec(200, driver);
            PaidEditions.run(() -> editor.history.execute(ChangeSourceCommand.instanceId));
            display.timerExec(-1, driver);
            // The preview is the first CodeEditor inside the editor's JSON preview.
            CodeEditor preview = find(editor.jsonPreview, CodeEditor.class, new ArrayList<>()).get(0);
            long deadline = System.currentTimeMillis() + 5_000;
            // The preview is waited for after the command returns: events are dispatched until the
            // new source's document shows or five seconds pass.
            while (!preview.getText().contains("bob@example.com") && System.currentTimeMillis() < deadline) {
                if (!display.readAndDispatch()) {
                    // When no event is pending, a 100 ms no-op timer makes sure sleep wakes again
                    // so the deadline is checked.
                    display.timerExec(100, () -> { });
                    display.sleep();
                }
            }

            // The preview's text is the failure message, showing what was displayed instead.
            assertTrue(preview.getText().contains("bob@example.com"), preview.getText());
        } finally {
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }
}
