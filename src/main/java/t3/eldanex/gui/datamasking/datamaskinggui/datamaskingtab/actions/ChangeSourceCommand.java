package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.task.DocumentLoader;
import app.utils.AppInfo;
import app.utils.Feature;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ControlledPanel;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.ViewTreeNode;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.widgets.SwtUtils;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingTreeViewer;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RefreshableView;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SelectionProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingCollection;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRole;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.TargetDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.IndexRange;

/**
 * This command is used to change the source collection of the data masking configuration
 */
public class ChangeSourceCommand implements Command {

    private final Composite parent;

    /**
     * Static, so one random id is shared by every ChangeSourceCommand in this run.
     */
    public static final UUID instanceId = UUID.randomUUID();
    /**
     * Each entry pairs the state before (first) and after (second) a source change. Undo applies
     * first, redo second.
     */
    private final UndoHistory history = new UndoHistory();

    public static ChangeSourceCommand create(Composite parent) {
        return new ChangeSourceCommand(parent);
    }

    private ChangeSourceCommand(Composite parent) {
        this.parent = parent;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return false;

        // Starts at true, unlike RemoveMaskCommand. If the action has not set it when runAction
        // returns, execute reports success.
        AtomicBoolean result = new AtomicBoolean(true);
        ((SelectionProvider)parent).runWithSelection(() -> result.set(changeSource()));

        return result.get();
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(this::undoSourceChange);
    }

    private void undoSourceChange() {
        Optional<Pair<SourceState, SourceState>> state = this.history.undo();
        if (state.isEmpty()) return;

        SourceState savedState = state.get().getFirst();
        CollectionRef source = savedState.source;
        // Both flags false: the masked target is left alone and no rescan happens. The derived
        // config is then overwritten by the saved one below.
        applySource(source.getSchema(), source.getName(), source.getConnectionId(), false, false);

        ((ItemProvider)parent).getConfigs().setConfig(savedState.config);
        ((SelectionProvider)parent).getMappingTree().setSelectedConfig(savedState.config);

        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog(
                DMLogMessage.withoutId("Undo: Changed source collection to: " + source.getDisplayName()));
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return;

        ((SelectionProvider)parent).runWithSelection(this::redoSourceChange);
    }

    private void redoSourceChange() {
        Optional<Pair<SourceState, SourceState>> state = this.history.redo();
        if (state.isEmpty()) return;

        // Redo uses the after-change state.
        SourceState savedState = state.get().getSecond();
        CollectionRef source = savedState.source;
        applySource(source.getSchema(), source.getName(), source.getConnectionId(), false, false);

        ((ItemProvider)parent).getConfigs().setConfig(savedState.config);
        ((SelectionProvider)parent).getMappingTree().setSelectedConfig(savedState.config);

        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog(
                DMLogMessage.withoutId("Redo: Changed source collection to: " + source.getDisplayName()));
    }

    private boolean changeSource() {
        Shell shell = parent.getShell();

        List<Object> selectedSources = ((RefreshableView)parent).getSelection();
        // With nothing selected the user picks a source in a dialog. Otherwise the selection
        // itself must be the source.
        if (selectedSources.isEmpty()) {
            // Pick a source in a dialog.
            return pickNewSource(shell);

        } else {
            return applySelectedSource(shell, selectedSources);
        }
    }

    private boolean applySelectedSource(Shell shell, List<Object> selectedSources) {
        // Zero or several selected sources are rejected without a message.
        if (selectedSources.size() != 1) return false;

        Object src = selectedSources.get(0);
        if (!(src instanceof ConnectionTreeNode)) return false;

        ConnectionTreeNode dataSource = (ConnectionTreeNode)src;

        // Only collection and view nodes are accepted; any other ConnectionTreeNode gets an error.
        if (!(dataSource instanceof CollectionNode) && !(dataSource instanceof ViewTreeNode)) {
            DialogUtils.showError(shell, "Invalid Data Masking Source",
                                  "The type of the selected source is not compatible with Data Masking");
            return false;
        }

        // The new source must be on the same connection as the current configuration context.
        if (!dataSource.getConnection().getId().equals(((ItemProvider)parent).getConfigs().getConnectionInfo().getSourceConnectionId())) {
            DialogUtils.showError(shell, "Invalid Data Masking Source", "[OPERATION NOT SUPPORTED] " +
                                  "The selected source belongs to a different connection.");
            return false;
        }

        IndexRange response = askChangeMode(shell);
        // null means the mode dialog was cancelled; nothing has changed yet.
        if (response == null) return false;

        // Create a reference to the current source in case we need to restore it
        MaskingUnit masking = ((ItemProvider)parent).getConfigs();
        // The old source is captured before applySource, which replaces target and config.
        CollectionRef oldSource = CollectionRef.of(masking.getConnectionInfo().getSourceConnectionId(),
                                                   masking.getSourceCollection().getSchema(),
                                                   masking.getSourceCollection().getName());

        SourceState oldState = new SourceState();
        oldState.source = oldSource;
        // A copy is stored rather than the live config object.
        oldState.config = masking.getConfig().copy();

        // Both accepted node types are collection nodes (a view node is one too).
        CollectionNode node = (CollectionNode)dataSource;

        // createMasked true sets the masked target to the name plus "_masked", e.g. "orders"
        // becomes "orders_masked". A rescan happens only when the chosen option is
        // CREATE_NEW_CONFIGURATION.
        applySource(node.getDatabaseName(), node.getName(), node.getConnection().getId(), true,
                    response.rangeEnd == SourceChangeMode.CREATE_NEW_CONFIGURATION.getIndex());

        SourceState newState = new SourceState();
        CollectionRef newSource = CollectionRef.of(node.getConnection().getId(), node.getDatabaseName(), node.getName());
        // The after-state config copy is taken on the UI thread.
        SwtUtils.runOnUi(() -> {
            newState.source = newSource;
            newState.config = masking.getConfig().copy();
        });

        // History is pushed only after the new source has been applied.
        history.push(Pair.create(oldState, newState));

        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withoutId("Changed source collection to: " + newSource.getDisplayName()));

        return true;
    }


    private IndexRange askChangeMode(Shell shell) {
        IndexRange response = DialogUtils.showChoice(shell,
                "Data Masking: Source Change",
                "You are changing the source of this Data Masking unit: do you want to scan the new source and create a default data masking configuration," +
                                                     " or do you want to keep the current one?",
                0, new String[] { IDialogConstants.OK_LABEL, "Cancel" }, 0,
                "",
                EnumSet.allOf(SourceChangeMode.class).stream().map(SourceChangeMode::getDescription).toArray(String[]::new),
                SourceChangeMode.DEFAULT.getIndex());

        // rangeStart holds the pressed button (0 = OK) and rangeEnd the chosen option. Any other
        // button yields null.
        if (response.rangeStart != 0) return null;
        return response;
    }


    /**
     * Pick a new source in a dialog and apply it to the mapping model
     * @param shell the shell to use for the dialog window
     * @return true if a new source has been picked, false otherwise
     */
    private boolean pickNewSource(Shell shell) {
        // The mode is asked before the source dialog, so cancelling either one leaves everything
        // unchanged.
        IndexRange response = askChangeMode(shell);
        if (response == null) return false;

        MaskingUnit masking = ((ItemProvider)parent).getConfigs();
        CollectionRef oldSource = CollectionRef.of(masking.getConnectionInfo().getSourceConnectionId(),
                                                   masking.getSourceCollection().getSchema(),
                                                   masking.getSourceCollection().getName());

        // The dialog starts on the current source, and creating a new collection is disabled.
        TargetDialog dlg = new TargetDialog(shell, CollectionRole.SOURCE, oldSource);
        dlg.setCreateEnabled(false);

        if (dlg.open() != Window.OK) return false;

        CollectionRef oldValue = CollectionRef.of(masking.getConnectionInfo().getSourceConnectionId(),
                                                  masking.getSourceCollection().getSchema(),
                                                  masking.getSourceCollection().getName());

        SourceState oldState = new SourceState();
        oldState.source = oldValue;
        oldState.config = masking.getConfig().copy();

        CollectionRef source = dlg.getSelection();

        applySource(source.getSchema(), source.getName(), source.getConnectionId(), true,
                    response.rangeEnd == SourceChangeMode.CREATE_NEW_CONFIGURATION.getIndex());

        SourceState newState = new SourceState();
        SwtUtils.runOnUi(() -> {
            newState.source = source;
            newState.config = masking.getConfig().copy();
        });

        history.push(Pair.create(oldState, newState));

        ((ItemProvider)parent).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withoutId("Changed source collection to: " + source.getDisplayName()));
        return true;
    }

    /**
     * Apply a new source to the mapping model, optionally replacing the mapping tree with one derived from the new source
     * @param schema the name of the schema of the source collection
     * @param name the name of the source collection
     * @param connectionId the id of the connection of the source collection
     * @param createMasked true to also set the masked target to the source name with a "_masked" suffix
     * @param newConfig true if a new config should be created by scanning the source, false if it should be derived from the current one
     */
    private void applySource(String schema, String name, UUID connectionId, boolean createMasked, boolean newConfig) {
        MaskingUnit masking2 = ((ItemProvider)parent).getConfigs();

        masking2.setSource(new MaskingCollection(schema, name, connectionId));
        // Only a first application sets the masked target. Undo and redo pass false, so they keep
        // it.
        if (createMasked) masking2.setMaskedTarget(new MaskingCollection(schema, name + "_masked", connectionId));

        if (newConfig) {
            scanNewSource();
        } else {
            // derive builds on the current config with the new collection name instead of
            // rescanning.
            MaskingConfig newConfig2 = MaskingConfig.derive(masking2.getConfig(), name);

            masking2.setConfig(newConfig2);
            // Update the viewer's model (replace the references)
            ((SelectionProvider)parent).getMappingTree().setSelectedConfig(newConfig2);
        }
    }


    /**
     * Scan a new collection and display it in the tree viewer
     */
    private void scanNewSource() {
        MaskingUnit masking = ((ItemProvider)parent).getConfigs();
        MappingTreeViewer treeViewer = ((SelectionProvider)parent).getMappingTree();

        BiConsumer<SchemaField, List> consumer = (schema, options) -> {
            MaskingConfig newConfig = new MaskingConfig(schema);

            // The toolbar listener is detached while the config is replaced, so it is not notified
            // of the swap. It is re-attached right after, and the views then show the new source.
            masking.removeListener(((ControlledPanel)parent));
            masking.setConfig(newConfig);

            // Viewer input is set on the UI thread.
            SwtUtils.runOnUi(() -> treeViewer.getViewer().setInput(new MaskingConfig[] { newConfig }));
            masking.addListener(((ControlledPanel)parent));
            masking.refreshViews();
        };

        // The loader calls the consumer with the scanned schema of the collection now in the
        // configs.
        DocumentLoader.load(parent,
                            ((ItemProvider)parent).getConfigs().getConnectionInfo().getConnection(),
                            masking.getSourceCollection().getSchema(),
                            masking.getSourceCollection().getName(),
                            consumer);
    }
}
