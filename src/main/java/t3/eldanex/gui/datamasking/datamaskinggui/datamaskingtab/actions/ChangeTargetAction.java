/*
 * Lets the user retarget a Data Masking unit's output collection, with undo and redo. execute
 * checks the Data Masking feature, then runs applyTargetChange inside the host's runWithSelection.
 * The new target comes from a single selected CollectionNode or, when the selection is empty, from
 * a TargetDialog. Each successful change pushes a pair of backups onto this instance's history:
 * the first holds the previous target and a config copy, the second holds the new target and a
 * config copy taken after the change. undo and redo pop that history and restore from the first or
 * second element. The host Composite must also implement SelectionProvider, ItemProvider and
 * RefreshableView, because the code casts it to each of these.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRole;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.TargetDialog;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingTreeViewer;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RefreshableView;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SelectionProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingCollection;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import app.task.DocumentLoader;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;

public class ChangeTargetAction implements Command
{
    /**
     * Static, so one random value is made when the class is loaded and is shared by every
     * instance.
     */
    public final static UUID instanceUuid = UUID.randomUUID();
    /**
     * History of (before, after) backup pairs, one per instance. Only changes made through this
     * same ChangeTargetAction can be undone or redone.
     */
    private final UndoHistory history = new UndoHistory();
    private final Composite host;

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static ChangeTargetAction create(Composite host)
    {
        return new ChangeTargetAction(host);
    }

    private ChangeTargetAction(Composite host)
    {
        this.host = host;
    }

    @Override
    public boolean execute()
    {
        // A failed feature check stops before any selection is read, and execute reports false.
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return false;
        }
        // The lambda cannot assign a local variable, so its result comes out through this holder.
        // It starts true, so execute reports true if the runnable never runs.
        AtomicBoolean ok = new AtomicBoolean(true);
        ((SelectionProvider)host).runWithSelection(() -> {
            ok.set(applyTargetChange());
        });
        return ok.get();
    }

    /**
     * Changes the target collection of the Data Masking unit to the selected collection,
     * or to one picked in a dialog when nothing is selected.
     */
    private boolean applyTargetChange()
    {
        // An empty selection opens a dialog and exactly one selected item is handled directly. Two
        // or more items fall through to return false with no message.
        List<?> selection = ((RefreshableView)host).getSelection();
        if (selection.isEmpty()) {
            MaskingUnit configs = ((ItemProvider)host).getConfigs();
            MaskingJob connectionInfo = configs.getConnectionInfo();
            UUID targetConnectionId = connectionInfo.getTargetConnectionId();
            // This check runs before the dialog opens, so a unit with no target connection gets an
            // error instead of a dialog.
            if (targetConnectionId == null) {
                DialogUtils.showError(
                    host.getShell(),
                    "No Target Connection Set",
                    "The Data Masking unit is missing a valid target " +
                        "connection. Please select a target connection on the Overview tab."
                );
                return false;
            }
            // The current target. It seeds the dialog and later serves as the undo state.
            CollectionRef targetConnectionRef = CollectionRef.of(
                targetConnectionId,
                configs.getTargetCollection().getSchema(),
                configs.getTargetCollection().getName()
            );
            TargetDialog targetDialog = new TargetDialog(host.getShell(), CollectionRole.TARGET, targetConnectionRef);
            targetDialog.setCreateEnabled(false);

            // The source reference is built before the dialog opens and is used for the conflict
            // check against the picked collection.
            CollectionRef source = CollectionRef.of(
                configs.getConnectionInfo().getSourceConnectionId(),
                configs.getSourceCollection().getSchema(),
                configs.getSourceCollection().getName()
            );
            // Any return value other than 0 is treated as a cancel and leaves the unit untouched.
            if (targetDialog.open() != 0) {
                return false;
            }
            // The undo backup is taken before restoreTarget runs, so its config copy is the state
            // before the change.
            SourceBackup undoo = new SourceBackup();
            undoo.source = targetConnectionRef;
            undoo.config = configs.getConfig().copy();

            CollectionRef target = targetDialog.getSelection();
            // A true result means a conflict was found. The change is abandoned and nothing is
            // pushed.
            if (DocumentLoader.checkConflicts(host.getShell(), source, target)) {
                return false;
            }
            // When no collection was picked, nothing changes.
            if (target == null) {
                return false;
            }
            restoreTarget(target.getSchema(), target.getName(), target.getConnectionId());

            // The redo backup copies the config after restoreTarget has refreshed the views, so
            // redo brings back the post-change state.
            SourceBackup redo = new SourceBackup();
            redo.source = target;
            redo.config = configs.getConfig().copy();
            // This push happens only after the target is set, so every early return leaves the
            // history unchanged.
            history.push(Pair.create(undoo, redo));
            ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withoutId(
                "Changed target collection to: " + target.getDisplayName()
            ));
            return true;
        }
        else if (selection.size() == 1) {
            Object selected = selection.get(0);
            // A selection that is not a ConnectionTreeNode is ignored with no message. A ConnectionTreeNode of
            // any other kind than CollectionNode gets an error dialog.
            if (selected instanceof ConnectionTreeNode) {
                if (selected instanceof CollectionNode) {
                    CollectionNode newTo = (CollectionNode) selected;
                    // An unavailable collection is rejected with no message.
                    if (newTo.isUnavailable()) {
                        return false;
                    }
                    MaskingUnit configs = ((ItemProvider)host).getConfigs();
                    MaskingJob connectionInfo = configs.getConnectionInfo();

                    CollectionRef source = CollectionRef.of(
                        connectionInfo.getSourceConnectionId(),
                        configs.getSourceCollection().getSchema(),
                        configs.getSourceCollection().getName()
                    );

                    // The node's database name becomes the schema of the new target.
                    CollectionRef target = CollectionRef.of(
                        newTo.getConnection().getId(),
                        newTo.getDatabaseName(),
                        newTo.getName()
                    );

                    UUID targetConnId = connectionInfo.getTargetConnectionId();
                    if (targetConnId == null) {
                        DialogUtils.showError(
                            host.getShell(),
                            "No Target Connection Set",
                            "The Data Masking unit is missing a valid target " +
                                "connection. Please select a target connection on the Overview tab."
                        );
                        return false;
                    }
                    // Only collections on the unit's own target connection are accepted. For
                    // example, a node from a second connection fails here even if its schema and
                    // name match the current target.
                    if (!targetConnId.equals(target.getConnectionId())) {
                        DialogUtils.showError(
                            host.getShell(),
                            "Invalid Data Masking Target",
                            "[OPERATION NOT SUPPORTED] The selected target collection belongs to a different target connection!"
                        );
                        return false;
                    }

                    // Same conflict rule as the dialog path: a true result abandons the change.
                    if (DocumentLoader.checkConflicts(host.getShell(), source, target)) {
                        return false;
                    }
                    else {
                        // The undo reference is rebuilt from the target connection id and current
                        // target collection, the same state the dialog path stores.
                        SourceBackup undoo = new SourceBackup();
                        undoo.source = CollectionRef.of(
                            targetConnId,
                            configs.getTargetCollection().getSchema(),
                            configs.getTargetCollection().getName()
                        );
                        undoo.config = configs.getConfig().copy();

                        restoreTarget(target.getSchema(), target.getName(), target.getConnectionId());

                        SourceBackup redo = new SourceBackup();
                        redo.source = target;
                        redo.config = configs.getConfig().copy();
                        history.push(Pair.create(undoo, redo));
                        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withoutId(
                            "Changed target collection to: " + target.getDisplayName()
                        ));
                        return true;
                    }
                }
                else {
                    DialogUtils.showError(
                        host.getShell(),
                        "Invalid Data Masking Target",
                        "The type of the selected target is not compatible with Data Masking!"
                    );
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Sets the target, then refreshes the views (which show no tree while no configuration is
     * loaded).
     */
    private void restoreTarget(String schema, String target, UUID connectionId)
    {
        MaskingUnit configs = ((ItemProvider)host).getConfigs();
        // refreshViews runs after setTarget, so the refresh sees the new target.
        configs.setTarget(new MaskingCollection(schema, target, connectionId));
        configs.refreshViews();
    }

    /**
     * Restores the target from the first element of the popped pair and then the state saved with
     * it. setConfig runs after restoreTarget, so the saved state is what remains rather than
     * the result of the refresh. Does nothing when there is nothing to undo.
     */
    private void undoTargetChange()
    {
        Optional<Pair<SourceBackup,SourceBackup>> undoOpt = history.undo();
        if (undoOpt.isEmpty()) {
            return;
        }
        // The first element of the pair holds the target that was current before the change.
        CollectionRef undoOne = undoOpt.get().getFirst().source;
        restoreTarget(undoOne.getSchema(), undoOne.getName(), undoOne.getConnectionId());
        MaskingUnit configs = ((ItemProvider)host).getConfigs();
        configs.setConfig(undoOpt.get().getFirst().config.copy());
        // The tree is given the config the unit now holds, which is the copy just set.
        MappingTreeViewer tree = ((SelectionProvider) host).getMappingTree();
        tree.setSelectedConfig(configs.getConfig());
        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withoutId(
            "Undo: Changed target collection to: " + undoOpt.get().getSecond().source.getDisplayName()
        ));
    }

    /**
     * Mirror of undoTargetChange that uses the second element of the pair: the target that was
     * picked and the config copied right after that change. It does nothing when there is nothing
     * to redo.
     */
    private void redoTargetChange()
    {
        Optional<Pair<SourceBackup,SourceBackup>> redoOpt = history.redo();
        if (redoOpt.isEmpty()) {
            return;
        }

        CollectionRef redo = redoOpt.get().getSecond().source;
        restoreTarget(redo.getSchema(), redo.getName(), redo.getConnectionId());
        MaskingUnit configs = ((ItemProvider)host).getConfigs();
        // setConfig runs after restoreTarget, so the saved post-change config replaces whatever
        // the refresh produced.
        configs.setConfig(redoOpt.get().getSecond().config.copy());
        MappingTreeViewer tree = ((SelectionProvider) host).getMappingTree();
        tree.setSelectedConfig(configs.getConfig());
        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withoutId(
            "Redo: Changed target collection to: " + redoOpt.get().getSecond().source.getDisplayName()
        ));
    }

    /**
     * The feature check comes first, then undoTargetChange runs inside runWithSelection, the same
     * way execute runs its change.
     */
    @Override
    public void undo()
    {
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return;
        }
        ((SelectionProvider)host).runWithSelection(this::undoTargetChange);
    }

    /**
     * The same guard and wrapping as undo, this time around redoTargetChange.
     */
    @Override
    public void redo()
    {
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return;
        }
        ((SelectionProvider)host).runWithSelection(this::redoTargetChange);
    }
}
