/*
 * Makes a Data Masking unit write its masked output back into its own source collection, with undo
 * and redo. maskInPlace refuses when the source collection's name appears among the views of the
 * source schema. Otherwise it asks for confirmation, sets the target to the source collection and
 * refreshes the views. Each success pushes a pair of snapshots onto this instance's history: the
 * first holds the previous target and a config copy, the second holds the new target and a config
 * copy taken after the refresh. undo and redo restore from the first or second snapshot. The host
 * must also implement ItemProvider and SelectionProvider.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMLogMessage;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingTreeViewer;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SelectionProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingCollection;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import app.task.DocumentLoader;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.connman.ViewInfo;
import t3.utils.gui.dialogs.DialogUtils;

public class MaskInPlaceAction implements Command
{
    private final Composite host;
    /**
     * Static, so one random value is shared by every instance of the class.
     */
    public final static UUID instanceUuid = UUID.randomUUID();
    /**
     * Holds (before, after) snapshot pairs for changes made through this instance only.
     */
    private final UndoHistory history = new UndoHistory();

    public static MaskInPlaceAction create(Composite host)
    {
        return new MaskInPlaceAction(host);
    }

    private MaskInPlaceAction(Composite host)
    {
        this.host = host;
    }

    @Override
    public boolean execute()
    {
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return false;
        }
        // This holder carries the lambda's result out of runWithSelection. It starts true, so
        // execute reports true if the runnable never runs.
        AtomicBoolean ok = new AtomicBoolean(true);
        ((SelectionProvider)host).runWithSelection(() -> {
            ok.set(maskInPlace());
        });
        return ok.get();
    }

    @Override
    public void undo()
    {
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return;
        }
        ((SelectionProvider)host).runWithSelection(this::undoMaskInPlace);
    }

    @Override
    public void redo()
    {
        if (!AppInfo.checkFeature(host.getShell(), Feature.DATA_MASKING)) {
            return;
        }
        ((SelectionProvider)host).runWithSelection(this::redoMaskInPlace);
    }

    private boolean maskInPlace()
    {
        OpenConnection dataSource =
            ((ItemProvider)host).getConfigs().getConnectionInfo().getConnection();
        MaskingUnit configs = ((ItemProvider)host).getConfigs();
        // Views are listed through the unit's open connection, so the source schema is queried
        // each time the action runs.
        List<ViewInfo> views = dataSource.listViews(
            configs.getSourceCollection().getSchema()
        );
        Shell shell = host.getShell();
        // A null list skips this check. Names are compared exactly with equals: a view named
        // ORDERS blocks a source named ORDERS but not one named orders.
        if (views != null && views.stream()
            .map(view -> view.name)
            .anyMatch(s -> s.equals(configs.getSourceCollection().getName()))) {
            DialogUtils.showError(
                shell,
                "Data Masking",
                "Masking in-place a view is not possible."
            );
            return false;
        }
        // If the user declines, the unit and the history stay unchanged.
        if (!DocumentLoader.confirm(shell)) {
            return false;
        }
        // The undo snapshot records the current target, with the target connection id, before
        // setTarget replaces it.
        SourceSnapshot undo = new SourceSnapshot();
        undo.source = CollectionRef.of(
            configs.getConnectionInfo().getTargetConnectionId(),
            configs.getTargetCollection().getSchema(),
            configs.getTargetCollection().getName()
        );
        undo.config = configs.getConfig().copy();
        // The target takes the source's schema, name and connection id, so both sides name the
        // same collection.
        configs.setTarget(new MaskingCollection(
            configs.getSourceCollection().getSchema(),
            configs.getSourceCollection().getName(),
            configs.getSourceCollection().getConnectionId()
        ));
        configs.refreshViews();
        SourceSnapshot redo = new SourceSnapshot();

        // This is built after setTarget, so getTargetCollection now returns the source collection,
        // and the connection id is taken from the source side.
        redo.source = CollectionRef.of(
            configs.getConnectionInfo().getSourceConnectionId(),
            configs.getTargetCollection().getSchema(),
            configs.getTargetCollection().getName()
        );
        redo.config = configs.getConfig().copy();
        history.push(Pair.create(undo, redo));
        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withoutId("Mask collection in-place"));
        return true;
    }

    private void redoMaskInPlace()
    {
        // Sets the target and config straight from the second snapshot without calling
        // refreshViews, then points the tree at the restored config. It does nothing when there is
        // nothing to redo.
        Optional<Pair<SourceSnapshot,SourceSnapshot>> redoOpt = history.redo();
        if (redoOpt.isEmpty()) {
            return;
        }
        SourceSnapshot redo = redoOpt.get().getSecond();
        MaskingUnit configs = ((ItemProvider)host).getConfigs();
        configs.setTarget(new MaskingCollection(
            redo.source.getSchema(),
            redo.source.getName(),
            redo.source.getConnectionId()
        ));
        // setConfig runs after setTarget, so the saved config is the one that stays in place.
        configs.setConfig(redo.config.copy());
        MappingTreeViewer tree = ((SelectionProvider) host).getMappingTree();
        tree.setSelectedConfig(configs.getConfig());
        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withoutId("Redo: Mask collection in-place"));
    }

    private void undoMaskInPlace()
    {
        // Restores from the first snapshot in the same order redo uses, and does nothing when
        // there is nothing to undo.
        Optional<Pair<SourceSnapshot,SourceSnapshot>> undoOpt = history.undo();
        if (undoOpt.isEmpty()) {
            return;
        }
        SourceSnapshot undo = undoOpt.get().getFirst();
        MaskingUnit configs = ((ItemProvider)host).getConfigs();
        configs.setTarget(new MaskingCollection(
            undo.source.getSchema(),
            undo.source.getName(),
            undo.source.getConnectionId()
        ));
        configs.setConfig(undo.config.copy());
        MappingTreeViewer tree = ((SelectionProvider) host).getMappingTree();
        tree.setSelectedConfig(configs.getConfig());
        ((ItemProvider)host).getConfigs().getLogChannels().getPrimaryLog().addLog(DMLogMessage.withoutId("Undo: Mask collection in-place"));
    }
}
